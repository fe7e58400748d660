/*
 * Tracks one player session's load and playback milestones as a numeric state machine and reports
 * them to MediaQualityMonitor. changeSource opens each attempt with a fresh uuid and the STARTED
 * state, and reports the start of preparation. Media3 analytics callbacks then move the state
 * forward: a READY playback state, a load error, a player error, the first video frame or
 * advancing audio position. Most other callbacks only log. Callers should set startTime, autoPlay
 * and mediaType before changeSource, because every duration and report uses whatever values are
 * current at that moment.
 */
package com.yy.mobile.mediaplayer.media3

import androidx.media3.common.Format
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import com.yy.mobile.mediaplayer.MediaQualityMonitor
import com.yy.mobile.reactnative.utils.RLog
import java.io.IOException
import java.util.UUID

class MediaMetrics(private val sessionId: Int, private var mediaType: String) : AnalyticsListener {
    /**
     * States are ordered so that a `state < X` check means "X not reached yet". STATE_ERROR is
     * 999, so after an error every such guard fails and no later prepared, start or render report
     * is sent. The CODE_ values are the result passed to reportPrepared.
     */
    companion object {
        private val TAG = "MediaMetrics"
        private val STATE_STARTED = 0
        private val STATE_PREPARED = 1
        private val STATE_READY = 2
        private val STATE_PLAYING = 3
        private val STATE_RENDERED = 4
        private val STATE_ERROR = 999

        private val CODE_NONE = -1
        private val CODE_LOADED = 0
        private val CODE_FAILED = -1
        private val CODE_CANCELLED = -2
    }

    /**
     * Empty until the first changeSource, then a new random value for each source, which ties all
     * reports of one attempt together.
     */
    private var uuid: String = ""
    private var source: String = ""

    /**
     * Base time for the prepare and render durations, in epoch milliseconds as given by the
     * caller.
     */
    private var startTime: Long = 0
    /**
     * Base time for renderTime. onPrepare sets it when autoPlay is on; otherwise the caller must
     * set it before playback starts.
     */
    private var playStartTime: Long = 0
    private var autoPlay: Boolean = false


    /**
     * -1 means no source has been set yet; reportReady ignores that state.
     */
    private var state = -1

    /**
     * Set once a successful prepare is reported and cleared on each new source. It stops later
     * load errors from counting as failed prepares, and lets onPrepare still report after a manual
     * reportReady.
     */
    private var prepared = false

    /**
     * Computed on every access, so a later setMediaType shows in logs, e.g.
     * "MediaMetrics-AUDIO-3".
     */
    private val buildTag:String get() = "MediaMetrics-" + mediaType + "-" + sessionId


    fun reset(){

    }

    fun setStartTime(time:Long){
        startTime = time
    }

    fun setMediaType(mediaType: String) {
        this.mediaType = mediaType
    }

    fun setPlayStartTime(playTime: Long) {
        playStartTime = playTime
    }

    fun setAutoPlay(value:Boolean){
        autoPlay = value
    }

    fun changeSource(source:String){
        // An attempt still in STARTED was never prepared, so it is reported as cancelled. This
        // runs before uuid and source are replaced, so the report carries the old attempt's
        // identity.
        if(state == STATE_STARTED){
            val time = System.currentTimeMillis() - startTime
            MediaQualityMonitor.reportPrepared(uuid,this.mediaType,CODE_CANCELLED,this.source,time,autoPlay)
        }
        prepared = false
        this.source = source
        this.uuid = UUID.randomUUID().toString()
        state = STATE_STARTED
        // Uses the new uuid and source, and the autoPlay value current at this call.
        MediaQualityMonitor.reportPrepare(uuid, mediaType,source,autoPlay)
    }

    /**
     * manual report ready
     */
    fun reportReady(){
        // Allowed only from STARTED or PREPARED. -1, PLAYING, RENDERED and ERROR all fail, so the
        // start is reported at most once per source.
        if(state < STATE_PLAYING && state != -1){
            state = STATE_PLAYING
            MediaQualityMonitor.reportStart(uuid,mediaType,source,autoPlay)
        }
    }

    override fun onAudioCodecError(eventTime: EventTime, audioCodecError: Exception) {
        RLog.logThrowable(buildTag, "onAudioCodecError", audioCodecError)
    }

    override fun onAudioDecoderInitialized(
        eventTime: EventTime,
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long
    ) {
        RLog.info(buildTag, "onAudioDecoderInitialized state: $state" + ", decoderName: $decoderName, time1: $initializedTimestampMs, time2: $initializationDurationMs, source: $source")
    }

    override fun onAudioDecoderReleased(eventTime: EventTime, decoderName: String) {
        RLog.info(buildTag,"onAudioDecoderReleased decoderName: $decoderName, source: $source")
    }

    override fun onAudioInputFormatChanged(
        eventTime: EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?
    ) {
        RLog.debug(buildTag,"onAudioInputFormatChanged format: $format")
    }

    override fun onAudioSinkError(eventTime: EventTime, audioSinkError: Exception) {
        RLog.logThrowable(buildTag, "onAudioSinkError", audioSinkError)
    }

    override fun onAudioUnderrun(
        eventTime: EventTime,
        bufferSize: Int,
        bufferSizeMs: Long,
        elapsedSinceLastFeedMs: Long
    ) {
        RLog.error(buildTag,"onAudioUnderrun bufferSize: $bufferSize, bufferSizeMs: $bufferSizeMs" + ", elapsedSinceLastFeedMs: $elapsedSinceLastFeedMs")
    }

    override fun onBandwidthEstimate(
        eventTime: EventTime,
        totalLoadTimeMs: Int,
        totalBytesLoaded: Long,
        bitrateEstimate: Long
    ) {
    }

    override fun onLoadCanceled(
        eventTime: EventTime,
        info: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        RLog.info(buildTag,"onLoadCanceled uri: ${info.uri}")
    }

    override fun onLoadCompleted(
        eventTime: EventTime,
        info: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        RLog.info(buildTag,"onLoadCompleted uri: ${info.uri}")
    }

    override fun onLoadError(
        eventTime: EventTime,
        info: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean
    ) {
        RLog.logThrowable(buildTag, "onLoadError state: $state" + ", uri: ${info.uri}" , error)
        // Only the first load error before prepare or render is reported as a failed prepare;
        // other ones are only logged.
        if(state < STATE_RENDERED && !prepared){
            // Elapsed time from startTime, e.g. a start at 1000 and an error at 1800 give 800.
            // Setting STATE_ERROR below blocks any later prepared or render report.
            val time = System.currentTimeMillis() - startTime
            MediaQualityMonitor.reportPrepared(uuid,mediaType, CODE_FAILED,source,time,autoPlay)
            state = STATE_ERROR
        }
    }

    override fun onLoadStarted(
        eventTime: EventTime,
        info: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        RLog.info(buildTag,"onLoadStarted uri: ${info.uri}")
    }

    /**
     * Reports on every call, whatever the state, so repeated player errors each produce a report.
     * A null message is sent as an empty string.
     */
    override fun onPlayerError(eventTime: EventTime, error: PlaybackException) {
        super.onPlayerError(eventTime, error)
        RLog.logThrowable(buildTag,"onPlayerError", error)
        MediaQualityMonitor.reportError(uuid, mediaType, source, error.errorCode, error.message ?: "", autoPlay)
        state = STATE_ERROR
    }

    override fun onPlaybackStateChanged(eventTime: EventTime, state: Int) {
        // The `state` parameter shadows the field; this compares the player's playback state, not
        // the metrics state.
        if (state == androidx.media3.common.Player.STATE_READY) onPrepare()
    }

    override fun onAudioPositionAdvancing(eventTime: EventTime, playoutStartSystemTimeMs: Long) {
        // Advancing audio position is the first-render signal for non-video media.
        onRenderAudioFirstStream()
    }

    fun onPrepare() {
        RLog.info(buildTag,"onPrepare auto: $autoPlay, source: $source")
        // `&&` binds tighter than `||`. The first case is state -1 or STARTED. The second is a
        // manual reportReady that already moved to PLAYING before READY arrived: prepared is still
        // reported, and the state is not moved back.
        if(state < STATE_PREPARED || state == STATE_PLAYING && !prepared){
            prepared = true
            val time = System.currentTimeMillis() - startTime
            MediaQualityMonitor.reportPrepared(uuid,mediaType, CODE_LOADED,source,time,autoPlay)
            if(state != STATE_PLAYING){
                state = STATE_PREPARED
                // With autoPlay on, playback is taken to start at READY, so the render clock
                // starts now and the start is reported at once.
                if(autoPlay){
                    setPlayStartTime(System.currentTimeMillis())
                    reportReady()
                }
            }
        }
    }

    fun onRenderAudioFirstStream() {
        RLog.info(buildTag,"onRenderAudioFirstStream type: $mediaType, source: $source")
        // Sessions typed exactly "VIDEO" skip this path; their render time comes from
        // onRenderedFirstFrame instead.
        if(state < STATE_RENDERED && mediaType != "VIDEO"){
            val time = System.currentTimeMillis() - startTime
            // E.g. startTime 1000, playStartTime 1500 and now 2300 give time 1300 and renderTime
            // 800.
            val renderTime = System.currentTimeMillis() - playStartTime
            MediaQualityMonitor.reportStartRender(uuid, mediaType, source, time,renderTime,autoPlay)
            state = STATE_RENDERED
        }
    }

    override fun onRenderedFirstFrame(
        eventTime: EventTime,
        output: Any,
        renderTimeMs: Long
    ) {
        RLog.info(buildTag,"onRenderedFirstFrame output: $output, source: $source")
        // Whichever render signal reaches RENDERED first wins, and the other then reports nothing.
        if(state < STATE_RENDERED){
            val time = System.currentTimeMillis() - startTime
            val renderTime = System.currentTimeMillis() - playStartTime
            MediaQualityMonitor.reportStartRender(uuid, mediaType, source, time,renderTime,autoPlay)
            state = STATE_RENDERED
        }
    }

    override fun onVideoCodecError(eventTime: EventTime, videoCodecError: Exception) {
        RLog.logThrowable(buildTag, "onVideoCodecError", videoCodecError)
    }

    override fun onVideoDecoderInitialized(
        eventTime: EventTime,
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long
    ) {
        RLog.info(buildTag, "onVideoDecoderInitialized state: $state" + ", decoderName: $decoderName, time1: $initializedTimestampMs, time2: $initializationDurationMs, source: $source")
    }

    override fun onVideoDecoderReleased(eventTime: EventTime, decoderName: String) {
        RLog.info(buildTag,"onVideoDecoderReleased decoderName: $decoderName, source: $source")
    }

    override fun onVideoInputFormatChanged(
        eventTime: EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?
    ) {
        RLog.debug(buildTag,"onVideoInputFormatChanged format: $format" )
    }

}
