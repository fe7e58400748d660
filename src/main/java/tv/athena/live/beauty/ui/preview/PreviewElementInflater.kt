/*
 * Contract for inflating preview views into a container with a given FragmentManager and touch
 * layout, reporting an element id and releasing them.
 */
package tv.athena.live.beauty.ui.preview

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import tv.athena.live.beauty.component.common.touch.PreviewTouchLayout

/**
 * 美颜预览View展示容器
 */
interface PreviewElementInflater {
    fun inflate(previewContainer: ViewGroup, fragmentManager: FragmentManager, touchLayout: PreviewTouchLayout)

    fun getElementId(): Int

    fun destroy()
}
