/*
 * Immutable value bundling a tab's position, numeric id and display name.
 */
package tv.athena.live.beauty.component.beauty.api

data class TabChangeEvent(val position: Int, val tabId: Int, val tabName: String)
