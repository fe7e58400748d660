package tv.athena.live.beauty.core.data

/**
 * Where CoreDataImpl's full reload of the catalogue stands: none started, one running, or the last one joined.
 */
enum class CoreDataState {
    NONE,
    RELOAD,
    FINISH
}
