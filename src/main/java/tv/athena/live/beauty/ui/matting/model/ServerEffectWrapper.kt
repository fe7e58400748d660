/*
 * Pairs a ServerEffect with the matting resource type the feature needs. Equality and hashing
 * combine both fields, so wrappers holding the same effect with different resType values are not
 * equal. Because resType is mutable, changing it while the wrapper is a hash key breaks lookups.
 */
package tv.athena.live.beauty.ui.matting.model

import tv.athena.live.beauty.core.tempdata.ServerEffect

/**
 * 特效信息包括业务需求的类型字段
 */
class ServerEffectWrapper(
    effect: ServerEffect, /** 特效类型  */
    var resType: MattingResType
) {
    val serverEffect: ServerEffect

    init {
        this.serverEffect = effect
    }

    val serverEffectValue: ServerEffect
        get() = serverEffect

    val resTypeValue: MattingResType
        get() = resType

    /**
     * Returns a new wrapper, and any argument left out keeps this wrapper's value.
     */
    fun copyWith(
        effect: ServerEffect = this.serverEffect,
        resType: MattingResType = this.resType
    ) = ServerEffectWrapper(effect, resType)

    fun describe(): String {
        return "SEW(id=${serverEffect.id}, name=${serverEffect.name})"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ServerEffectWrapper) return false

        if (serverEffect != other.serverEffect) return false
        if (resType != other.resType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = serverEffect.hashCode()
        // Uses a 31-multiplier combination of the same two fields that equals compares.
        result = 31 * result + resType.hashCode()
        return result
    }

    override fun toString(): String {
        return "ServerEffectWrapper(" +
                "resType=${resType}, effect=${serverEffect.toSimpleString()}')"
    }

}
