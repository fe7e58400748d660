/*
 * Points the video effect service at a directory of model files and publishes through a state flow
 * whether that directory is ready. initVenues picks the source: a bundled assets folder, extracted
 * into app storage when needed, or else an existing directory path used as it stands. Both paths
 * share effectService, modelDir and statusFlow. Each first clears the service's model dir and
 * emits UNREADY, then sets the directory and emits READY on success.
 */
package tv.athena.live.beauty.core.venus

import android.text.TextUtils
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject
import com.cydaria.OrangeFilter
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.defaultSharedPreferences
import tv.athena.live.beauty.utils.injectContext
import tv.athena.live.beauty.utils.safeContextWrapper
import tv.athena.live.beauty.utils.readAssetStringSafe
import tv.athena.live.videoeffect.api.IVideoEffectService

object VenusHandleCore {

    private const val TAG = "VenusHandleCore"

    /**
     * statusFlow starts at UNREADY and moves between these two states only.
     */
    sealed class VenuesResourceStatus {
        object UNREADY : VenuesResourceStatus()
        object READY : VenuesResourceStatus()
    }

    /**
     * SupervisorJob keeps a failed init from cancelling the scope for later runs, and
     * Dispatchers.Default keeps asset extraction off the caller's thread.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    /**
     * Read once, on first access to this object, so injectContext must be available by then.
     */
    private val filesDirPath: String = injectContext.filesDir.absolutePath

    private var effectService: IVideoEffectService? = null
    private var modelDir = ""

    /**
     * Being a StateFlow, a collector gets only the latest value, and emitting the same value twice
     * in a row is not seen twice.
     */
    val statusFlow = MutableStateFlow<VenuesResourceStatus>(VenuesResourceStatus.UNREADY)
    val status: VenuesResourceStatus
        get() {
            return statusFlow.value
        }

    /**
     * The assets path wins over the directory path. If both are empty, or the service is null,
     * nothing changes and the status stays as it was.
     */
    suspend fun initVenues(effectService: IVideoEffectService?, config: ILiveBeautyConfig) {
        LogWrapper.info(
                TAG,
                "initVenues: venusAssetsPath=${config.venusAssetsPath}, venuesDirPath=${config.venuesDirPath}"
        )
        if (effectService == null) return
        if (!TextUtils.isEmpty(config.venusAssetsPath)) {
            initVenuesFromAssert(effectService, config.venusAssetsPath)
            return
        }
        if (!TextUtils.isEmpty(config.venuesDirPath)) {
            initVenuesFromSdCache(effectService, config.venuesDirPath)
        }
    }

    /**
     * Runs the work in the object's own scope and suspends until it finishes, so an exception
     * inside it is rethrown to the caller at await.
     */
    private suspend fun initVenuesFromAssert(
            effectService: IVideoEffectService,
            assetsFileName: String,
    ) {
        scope.async {
            this@VenusHandleCore.effectService = effectService
            // Until extraction ends, the service holds an empty model dir and observers see
            // UNREADY.
            statusFlow.tryEmit(VenuesResourceStatus.UNREADY)
            this@VenusHandleCore.effectService?.setVenusModelDir("")
            LogWrapper.info(
                    TAG,
                    "initVenuesFromAssert: start assetsFileName=${assetsFileName}",
            )
            // An empty stored config, as on a first run, skips the comparison and leaves
            // extraction on.
            val cacheConfig = defaultSharedPreferences.getString("sp_key_venus_model_config", "")
            val currentConfig = readAssetStringSafe(safeContextWrapper, "vn2/venus_model_config.json")
            LogWrapper.info(
                    TAG,
                    "initVenuesFromAssert: cache=$cacheConfig, cur=$currentConfig",
            )
            var needOfExtractAssetsModel = true
            if (!cacheConfig.isNullOrEmpty()) {
                // A parse failure gives -1 here but -2 below, so two broken configs never match.
                // optLong gives 0 for a missing key, so two configs both without "version" do
                // match.
                val cacheVersion = try {
                    JSONObject(cacheConfig).optLong("version")
                } catch (e: Exception) {
                    LogWrapper.error(TAG, "initVenuesFromAssert: parse cache venus_model_config.json error", e)
                    -1L
                }
                val currentVersion = try {
                    JSONObject(currentConfig).optLong("version")
                } catch (e: Exception) {
                    LogWrapper.error(TAG, "initVenuesFromAssert: parse current venus_model_config.json error", e)
                    -2L
                }
                LogWrapper.info(
                        TAG,
                        "initVenuesFromAssert: cacheVersion=$cacheVersion, curVersion=$currentVersion",
                )
                // For example, a stored version 3 and a bundled version 3 skip extraction, while 3
                // against 4 extracts again.
                if (cacheVersion == currentVersion) {
                    needOfExtractAssetsModel = false
                }
            }

            // Set whether or not extraction runs, since the service is pointed here either way.
            modelDir = "${filesDirPath}/orangefilter"
            val modelDirFile = File(modelDir)
            val modelDirIsDirectory = modelDirFile.isDirectory
            val modelDirExists = modelDirFile.exists()
            LogWrapper.info(
                    TAG,
                    "initVenuesFromAssert: " +
                            "needOfExtractAssetsModel=$needOfExtractAssetsModel, " +
                            "isDirectory=$modelDirIsDirectory, " +
                            "modelDirExists=$modelDirExists, " +
                            "venuesModelPath=${modelDir}"
            )
            // A missing directory forces extraction even when the versions match. Extraction needs
            // baseContext's AssetManager, and when baseContext is null nothing is extracted.
            if (needOfExtractAssetsModel || !modelDirIsDirectory || !modelDirExists) {
                injectContext.baseContext?.let {
                    OrangeFilter.extractAssetsDir(it.assets, assetsFileName, modelDir)
                }
            }
            // The stored config is what the next run compares against, so it is saved only once extraction is done.
            if (cacheConfig != currentConfig) {
                // The raw strings are compared, so a text change with the same version still
                // rewrites the store. apply() writes in the background.
                defaultSharedPreferences.edit().putString("sp_key_venus_model_config", currentConfig)
                        .apply()
            }
            this@VenusHandleCore.effectService?.setVenusModelDir(modelDir)
            statusFlow.tryEmit(VenuesResourceStatus.READY)
            LogWrapper.info(TAG, "initVenuesFromAssert: finish")
        }.await()
    }

    /**
     * Not suspending, so it runs on the caller's thread. It only checks that the path is an
     * existing directory and does not look at its contents.
     */
    private fun initVenuesFromSdCache(effectService: IVideoEffectService, path: String) {
        this@VenusHandleCore.effectService = effectService
        modelDir = path
        statusFlow.tryEmit(VenuesResourceStatus.UNREADY)
        this@VenusHandleCore.effectService?.setVenusModelDir("")
        LogWrapper.info(TAG, "initVenuesFromSdCache: start, path=${path}")
        try {
            val modelDirFile = File(modelDir)
            // On this return the fields are already updated, but the status stays UNREADY and the
            // service keeps the empty model dir.
            if (!modelDirFile.isDirectory || !modelDirFile.exists()) {
                LogWrapper.info(TAG, "initVenuesFromSdCache: error, modelDir not exist")
                return
            }
            LogWrapper.info(TAG, "initVenuesFromSdCache: set status ready")
            statusFlow.tryEmit(VenuesResourceStatus.READY)
            this@VenusHandleCore.effectService?.setVenusModelDir(modelDir)
        } catch (e: Exception) {
            LogWrapper.error(TAG, "initVenuesFromSdCache: error=$e")
            return
        }
    }


}
