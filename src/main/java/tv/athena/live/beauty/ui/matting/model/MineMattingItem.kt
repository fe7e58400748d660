/*
 * Extends MattingItem with a mutable audit or upload state, a disable flag for the add button, and
 * a fixed flag marking the local add-custom entry. toString logs the id, url and state.
 */
package tv.athena.live.beauty.ui.matting.model

import tv.athena.live.beauty.core.tempdata.ServerEffect

class MineMattingItem(
    bid: String?,
    effect: ServerEffect,
    resType: MattingResType,
    state: MineItemState = MineItemState.NONE,
    isLocalMineAddButton: Boolean /*本地添加自定义*/ = false,
    addButtonDisable: Boolean = false
): MattingItem(bid, effect, resType) {

    var state: MineItemState = state

    var addButtonDisable = addButtonDisable
    /**
     * 本地添加自定义
     */
    val localMineAddButton: Boolean = isLocalMineAddButton

    override fun toString(): String {
        return "MineMattingItem(id=${effect.id}, file=${effect.url}, state=$state)"
    }


}
