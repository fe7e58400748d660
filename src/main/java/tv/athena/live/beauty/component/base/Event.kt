/*
 * Pairs a command code with an optional parameter for dispatch between components.
 */
package tv.athena.live.beauty.component.base

/**
@className: Event
@description: 组件间分发的事件
 */
class Event(val cmd: Int, val eventParam: EventParam?) {

    override fun toString(): String {
        return "Event(cmd=$cmd, eventParam=$eventParam)"
    }
}
