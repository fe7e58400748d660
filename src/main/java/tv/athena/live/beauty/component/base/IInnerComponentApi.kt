/*
 * Inner API contract whose handleEvent defaults to false, meaning the event was not handled.
 */
package tv.athena.live.beauty.component.base

interface IInnerComponentApi {
    fun handleEvent(event: Event): Boolean {
        return false
    }
}
