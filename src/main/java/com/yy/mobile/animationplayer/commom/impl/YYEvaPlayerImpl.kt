/*
 * Plays animated MP4 files through an EvaAnimViewV3 and fills the animation's named slots with
 * caller-supplied text and downloaded images. onDetach must run first, because it creates the view
 * inside the given parent, and playInternal does nothing without that view. Each play call
 * configures the view from the extend map, sets up a listener and a resource fetcher once, then
 * refills the shared textInfo and fileParam maps before starting playback on the main dispatcher.
 * The fetcher reads those maps whenever the view asks for an image or text by tag, and onRelease
 * detaches everything so the next play builds fresh objects.
 */
package com.yy.mobile.animationplayer.commom.impl

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import com.yy.mobile.animationplayer.ColorUtils
import com.yy.mobile.animationplayer.PlayerCache
import com.yy.mobile.animationplayer.commom.DynamicKeyInfo
import com.yy.mobile.animationplayer.commom.ExtendParams
import com.yy.mobile.animationplayer.commom.ICommonPlayer
import com.yy.mobile.animationplayer.commom.PlayPath
import com.yy.mobile.animationplayer.commom.mp4.ScaleMode
import com.yy.mobile.animationplayer.commom.yyeva.YYEvaUtils
import com.yy.mobile.reactnative.manager.config.IRnHttpProxy
import com.yy.mobile.reactnative.utils.RLog
import com.yy.yyeva.EvaAnimConfig
import com.yy.yyeva.inter.IEvaAnimListener
import com.yy.yyeva.inter.IEvaFetchResource
import com.yy.yyeva.mix.EvaResource
import com.yy.yyeva.mix.EvaSrc
import com.yy.yyeva.util.ScaleType
import com.yy.yyeva.view.EvaAnimViewV3
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import java.io.File
import java.util.TreeMap

class YYEvaPlayerImpl(private val context: Context) : ICommonPlayer {
    companion object {
        const val TAG = "YYEvaPlayerImpl"
    }

    /**
     * Created lazily in onDetach and cleared in onRelease; while it is null, playInternal returns
     * false and isPlaying reports false.
     */
    private var playerView: EvaAnimViewV3? = null
    private var container: ViewGroup? = null

    /**
     * The extend value must be the decimal ordinal of a ScaleMode constant, not its name, so a
     * value like "ASPECT_FIT" falls through to FIT_CENTER, as does a missing value.
     */
    private fun getScaleType(modeStr: String?): ScaleType {
        if (modeStr == null) return ScaleType.FIT_CENTER

        return when (modeStr) {
            ScaleMode.ASPECT_FIT.ordinal.toString() -> ScaleType.FIT_CENTER
            ScaleMode.ASPECT_FIT_XY.ordinal.toString() -> ScaleType.FIT_XY
            ScaleMode.CLIP_TO_BOUNDS.ordinal.toString() -> ScaleType.CENTER_CROP
            else -> ScaleType.FIT_CENTER
        }
    }

    /**
     * The hash code is added so that logs from several player instances can be told apart.
     */
    fun log() = "YYEvaPlayerImpl-${hashCode()}"

    override fun onRelease() {
        RLog.info(log(), "--->onDetach")
        super.onRelease()
        // The listener and fetcher are removed from the view before it is stopped and dropped.
        // Nulling the fields afterwards makes the next playInternal and prepareDynamicKeys build
        // and attach new ones.
        playerView?.setAnimListener(null)
        playerView?.setFetchResource(null)
        playerView?.stopPlay()
        container?.removeView(playerView)
        playerView = null
        animListener = null
        fetchResource = null
    }

    /**
     * Created once, in the first playInternal after a release, and reused until the next
     * onRelease.
     */
    private var animListener: IEvaAnimListener? = null
    private var startCall: (() -> Unit)? = null
    private var stopCall: (() -> Unit)? = null

    override fun onAttach(parent: ViewGroup, isBgPlay: Boolean?, logId: Int?) {
        super.onAttach(parent, isBgPlay, logId)
    }

    /**
     * Besides passing the flag up, this always stops any current playback through onStop.
     */
    override fun setClear(isClear: Boolean) {
        RLog.info(log(), "->onStop, isClear: $isClear")
        super.setClear(isClear)
        onStop()
    }

    /**
     * Stores the parent so onRelease can remove the view from it, and adds a full-size view only
     * when none exists, so repeated calls do not stack views.
     */
    override fun onDetach(parent: ViewGroup) {
        RLog.info(log(), "--->onAttach")
        container = parent

        if (playerView == null) {
            playerView = EvaAnimViewV3(context)
            playerView?.setLog(ELogUtils.getLog())
            RLog.info(log(), "create EvaAnimViewV3, ${playerView?.hashCode()}")
            parent.addView(playerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override suspend fun onPlay(
        url: String,
        extend: Map<String, String>?,
        dynamicParam: List<DynamicKeyInfo>?,
        onPrepare: ((View) -> Any)?,
        onStartCall: (() -> Unit)?,
        onStopCall: (() -> Unit)?
    ): Boolean {
        return playInternal(url, extend, dynamicParam, onPrepare, onStartCall, onStopCall)
    }

    /**
     * Always true, so callers never wait on this player before playing.
     */
    override fun isReady() = true

    /**
     * Accepts a path ending in .mp4 or .MP4 with or without a query, or one flagged by an isMp4
     * key. For example, "a/b.mp4?x=1" is cut to "a/b.mp4" at the first "?" and passes, while
     * "a/b.Mp4" fails.
     */
    override fun canPlay(playPath: PlayPath): Boolean {
        return playPath.local.endsWith(".mp4")
                || playPath.local.endsWith(".MP4")
                || playPath.extend?.containsKey("isMp4") == true
                || (playPath.local.contains("?") && playPath.local.substring(0, playPath.local.indexOf("?")).let { it.endsWith(".mp4") || it.endsWith(".MP4") })
    }

    override fun resolvePath(path: String): String {
        return super.resolvePath(path)
    }

    override fun isPlaying() = playerView?.isRunning() == true

    /**
     * Only stops the view; the listener, fetcher and maps stay in place for the next play.
     */
    override fun onStop() {
        RLog.info(log(), "->onStop")
        playerView?.stopPlay()
    }

    // supplies the dynamic images and texts to the animation view
    private var fetchResource: IEvaFetchResource? = null
    /**
     * Both maps are keyed by the resource tag the view passes to setText and setImage; the TreeMap
     * keeps one entry per key, so a duplicate key keeps the last value.
     */
    private val textInfo = TreeMap<String, DynamicKeyInfo>()
    private val fileParam = TreeMap<String, String>()
    // accepted video modes are 1, 2 and 4; anything else falls back to 3
    private fun parseVideoMode(videoModeStr: String?): Int {
        try {
            if (videoModeStr == null || videoModeStr.isEmpty()) {
                return 3
            }
            // A non-numeric value such as "abc" throws here and is caught below, giving 3; a
            // number such as 5 also gives 3.
            val videoMode = videoModeStr.toInt()
            if (videoMode != 1
                && videoMode != 2
                && videoMode != 4) {
                return 3
            } else {
                return videoMode
            }
        } catch (e: Throwable) {
            RLog.logThrowable(TAG, "getVideoMode error: ", e)
            return 3
        }
    }
    /**
     * Each entry's value is Base64-decoded into a URL, which is downloaded into the player cache.
     * The async blocks inherit the main dispatcher, so writes to the TreeMap all happen on one
     * thread. awaitAll returns only after every entry is handled, so the map is complete before
     * playback starts.
     */
    private suspend fun insertDynamicImage(fileParam: TreeMap<String, String>, dynamicKey: List<DynamicKeyInfo>) {
        withContext(Dispatchers.Main) {
            dynamicKey.map {
                async {
                    val fileUrl = String(Base64.decode(it.value, Base64.DEFAULT))
                    val filePath = IRnHttpProxy.get().downloadFile(fileUrl, PlayerCache.getCachePath(), null, false)
                    // A failed download leaves the key absent, so setImage later hands the view a
                    // null bitmap for that tag.
                    if (filePath == null) return@async
                    RLog.debug(log(), "->insertDynamicImage, key: ${it.key}, path: ${filePath.absolutePath}")
                    fileParam[it.key] = filePath.absolutePath
                }
            }.awaitAll()
         }
     }
    /**
     * The fetcher is built and attached only on the first call, and it reads the textInfo and
     * fileParam maps, which are refilled on every call.
     */
    private suspend fun prepareDynamicKeys(view: EvaAnimViewV3, dynamicParam: List<DynamicKeyInfo>?) {
        // The maps are cleared before the early return below, so a play with no dynamic parameters
        // shows none of the previous play's texts or images.
        textInfo.clear()
        fileParam.clear()
        if (fetchResource == null) {
            fetchResource = object: IEvaFetchResource {
                // Holds every bitmap given to the view, so that releaseSrc can recycle them all
                // whatever resource list it receives.
                private val bitmaps = mutableListOf<Bitmap>()

                // Locked because the view may call setImage and releaseSrc on different threads.
                override fun releaseSrc(resources: List<EvaResource>) {
                    synchronized(bitmaps) {
                        bitmaps.forEach { if (!it.isRecycled) it.recycle() }
                        bitmaps.clear()
                    }
                }

                override fun setImage(resource: EvaResource, result: (Bitmap?, EvaSrc.FitType?) -> Unit) {
                    RLog.debug(log(), "->setImage, tag: ${resource.tag}")
                    try {
                        if (fileParam.containsKey(resource.tag)) {
                            // The bitmap is kept until releaseSrc, which recycles it.
                            val bitmap: Bitmap? = BitmapFactory.decodeFile(fileParam[resource.tag], BitmapFactory.Options().also { it.inScaled = false })
                            if (bitmap != null) {
                                synchronized(bitmaps) { bitmaps.add(bitmap) }
                            }
                            // A file that cannot be decoded yields a null bitmap, which is passed
                            // on without being stored.
                            result(bitmap, null)
                            return
                        }
                    } catch (e: Throwable) {
                        RLog.logThrowable(log(), "->setImage-ex: ", e)
                    }
                    // Reached when the tag has no downloaded file or decoding threw.
                    result(null, null)
                }

                override fun setText(resource: EvaResource, result: (EvaResource) -> Unit) {
                    RLog.debug(log(), "->setText, tag: ${resource.tag}, textInfo, ${textInfo[resource.tag]}")
                    // An unmatched tag is returned unchanged, keeping whatever text the animation
                    // already defines.
                    if (textInfo.containsKey(resource.tag)) {
                        resource.text = textInfo[resource.tag]?.decodeValue
                        resource.textAlign = YYEvaUtils.alignModeToName(textInfo[resource.tag]?.alignMode)
                        resource.textColor = ColorUtils.parseColorOrDefault(textInfo[resource.tag]?.textColor)
                        // A missing, zero or negative size keeps the resource's own font size.
                        if ((textInfo[resource.tag]?.textSize ?: 0) > 0) {
                            resource.fontSize = textInfo[resource.tag]?.textSize ?: 0
                        }
                        result(resource)
                        return
                    }
                    result(resource)
                }
            }
            RLog.info(log(), "->setFetchResource")
            view.setFetchResource(fetchResource)
        }

        if (dynamicParam.isNullOrEmpty()) return

        val dynamicImageParams = mutableListOf<DynamicKeyInfo>()
        // Type 1 entries are decoded into textInfo at once, type 2 entries are queued for
        // download, and any other type is ignored.
        dynamicParam.forEach {
            when(it.type) {
                1 -> putTextInfo(textInfo, it)
                2 -> dynamicImageParams.add(it)
            }
        }
        insertDynamicImage(fileParam, dynamicImageParams)
    }
    /**
     * The decoded text is stored on the same DynamicKeyInfo object, which setText later reads as
     * decodeValue.
     */
    private fun putTextInfo(textInfo: TreeMap<String, DynamicKeyInfo>, info: DynamicKeyInfo) {
        info.decodeValue = String(Base64.decode(info.value, Base64.DEFAULT))
        textInfo[info.key] = info
    }
    suspend fun playInternal(
        animUrl: String,
        extend: Map<String, String>? = null,
        dynamicParam: List<DynamicKeyInfo>? = null,
        onPrepare: ((View) -> Any)? = null,
        onStartCall: (() -> Unit)? = null,
        onStopCall: (() -> Unit)? = null
    ): Boolean {
        val view = this.playerView ?: return false
        // The listener is created only once, so it keeps the view of the first call; the start and
        // stop callbacks come from the latest call.
        startCall = onStartCall
        stopCall = onStopCall
        if (animListener == null) {
            animListener = object : IEvaAnimListener {
                override fun onFailed(errorType: Int, errorMsg: String?) {
                    RLog.info(log(), "--->onFailed, errorType: $errorType, errorMsg: $errorMsg")
                    // Callbacks are posted to the view's thread. Since startCall and stopCall are
                    // read when the post runs, they call the latest play's callbacks.
                    view.post(Runnable {
                        stopCall?.invoke()
                    })
                }

                override fun onVideoComplete(lastFrame: Boolean) {
                    RLog.info(log(), "--->onVideoComplete, lastFrame: $lastFrame")
                }

                override fun onVideoDestroy() {
                    RLog.info(log(), "--->onVideoDestroy")
                    view.post(Runnable {
                        stopCall?.invoke()
                    })
                }

                override fun onVideoRender(frameIndex: Int, config: EvaAnimConfig?) {
                }

                override fun onVideoRestart() {
                }

                override fun onVideoStart() {
                    RLog.info(log(), "--->onVideoStart")
                    view.post(Runnable {
                        startCall?.invoke()
                    })
                }
            }
            RLog.info(log(), "--->setAnimListener")
            view.setAnimListener(animListener)
        }

        // All view settings are applied before onPrepare, so a caller's onPrepare can override
        // them.
        view.setScaleType(getScaleType(extend?.get("scaleMode")))
        val videoMode = parseVideoMode(extend?.get("videoMode"))
        view.setVideoMode(videoMode)
        val videoFps = ExtendParams.parseVideoFps(extend)
        RLog.info("YYEvaPlayerImpl", "VideoFps = ${videoFps.intValue}-${videoFps.isExist}, videoMode = ${videoMode}")
        if (videoFps.isExist) {
            view.setVideoFps(videoFps.intValue)
        }
        // True only when the value is exactly "1"; "0", "true" or a missing key give false.
        view.setLastFrame(extend?.get("clearsAfterStop") != null && "1" == extend["clearsAfterStop"])

        onPrepare?.invoke(view)

        // Runs before startPlay so the maps hold every text and finished download when the view
        // first asks for them.
        prepareDynamicKeys(view, dynamicParam)

        // For example, "3" plays three times, while a missing, zero, negative or non-numeric value
        // loops Int.MAX_VALUE times.
        val loopCount = extend?.get("loopCount")?.toIntOrNull() ?: 0
        view.setLoop(if (loopCount > 0) loopCount else Int.MAX_VALUE)

        withContext(Dispatchers.Main) {
            val testCount = extend?.get("testCount")
            RLog.info(log(), "testCount: $testCount, ->startPlay: $animUrl")
            view.startPlay(File(animUrl))
        }
        // True means playback was requested, not that it started; start or failure is reported
        // later through the callbacks.
        return true
    }
}
