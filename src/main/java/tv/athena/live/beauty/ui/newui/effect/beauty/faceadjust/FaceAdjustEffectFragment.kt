package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import androidx.fragment.app.Fragment
import com.yy.dorlania.R
import tv.athena.live.beauty.utils.getSafeContextWrapper

/**
 * The face-shaping ("beauty") page of the beauty panel. Only what its callers use is written yet: the title of the
 * face list's first item, the return item that leads back out of an opened topic group (FaceAdjustListAdapter).
 * The page itself is not in the panel's pages (BeautyEffectViewPageAdapter) until it is written.
 */
class FaceAdjustEffectFragment : Fragment() {
    companion object {
        @JvmStatic
        fun getReturnTitle(): String = getSafeContextWrapper().getString(R.string.beauty_face_list_return)
    }
}
