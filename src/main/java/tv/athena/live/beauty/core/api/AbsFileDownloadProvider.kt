package tv.athena.live.beauty.core.api

import androidx.annotation.Keep

@Keep
abstract class AbsFileDownloadProvider : IFileDownloadProvider {
    /**
     * Not necessarily implemented method, downloadFile is required,
     * if these methods are not implemented, it has no effect on download tasks.
     */
    override fun cancel(url: String) {

    }

    /**
     * No-op by default: resuming does nothing and the callback is never invoked unless a subclass
     * overrides this.
     */
    override fun continuing(url: String, callback: IDownLoadCallback) {
    }

    override fun pause(url: String) {
    }
}
