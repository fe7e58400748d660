package tv.athena.live.beauty.component.common.promotion

import com.google.gson.reflect.TypeToken
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.athena.live.beauty.core.effect.getEffectBaseDir
import tv.athena.live.beauty.core.framewrok.ILoginService
import tv.athena.live.beauty.utils.GsonUtil
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.readFile
import tv.athena.live.beauty.utils.writeFile

/**
 * The dialog promotions a user has been shown, kept in a file per user and key, so a promotion pops once.
 */
class PromotionCache(private val loginService: ILoginService) {

    companion object {
        private const val TAG = "PromotionCache"
    }

    private fun filePath(key: String): String =
        getEffectBaseDir() + File.separator + "PromotionCache" + File.separator + loginService.uid + File.separator + key + ".txt"

    /** The list saved under [key], or null when nothing (readable) was saved. */
    suspend fun load(key: String): MutableList<PromotionCacheModel>? = withContext(Dispatchers.IO) {
        try {
            readFile(filePath(key)).takeIf { it.isNotEmpty() }?.let {
                GsonUtil.gson.fromJson<MutableList<PromotionCacheModel>>(it, object : TypeToken<ArrayList<PromotionCacheModel>>() {}.type)
            }
        } catch (e: Exception) {
            LogWrapper.error(TAG, "[load] key:$key error:${e.message}")
            null
        }
    }

    suspend fun save(key: String, list: List<PromotionCacheModel>) {
        withContext(Dispatchers.IO) {
            val saved = GsonUtil.toJson(list)?.let { writeFile(filePath(key), it) }
            LogWrapper.info(TAG, "[save] key:$key size:${list.size} saved:$saved")
        }
    }
}
