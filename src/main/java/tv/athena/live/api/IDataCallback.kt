package tv.athena.live.api

/**
 * Receives the result of an asynchronous live-room call.
 */
interface IDataCallback<T> {
    fun onDataLoaded(result: T)
}
