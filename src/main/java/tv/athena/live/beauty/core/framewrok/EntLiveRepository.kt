/*
 * A class whose only method, release, has an empty body.
 */
package tv.athena.live.beauty.core.framewrok

@Deprecated("没啥用")
class EntLiveRepository {
    fun release() {
    }
}
