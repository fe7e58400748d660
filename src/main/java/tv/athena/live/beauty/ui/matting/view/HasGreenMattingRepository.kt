/*
 * A nullable-receiver extension that returns true only when the repository instance is non-null;
 * it does no suspending work.
 */
package tv.athena.live.beauty.ui.matting.view

import tv.athena.live.beauty.component.matting.repository.GreenMattingRepository

internal suspend fun GreenMattingRepository?.hasGreenMattingRepository(): Boolean {
    return this != null
}
