/*
 * Holds a nullable reference to its component and an attached flag. attach and detach set both
 * together and pass the reference through the overridable setComponent.
 */
package tv.athena.live.base.mvvm

import tv.athena.live.base.arch.IComponent
import tv.athena.live.base.arch.IComponentViewModel

open class BaseComponentViewModel<T : IComponent<*>> :
    IComponentViewModel {
    private var component: T? = null
    private var attached = false

    open fun getComponent(): T? {
        return component
    }

    fun getAttached(): Boolean {
        return attached
    }

    open fun attach(component: T) {
        setComponent(component)
        attached = true
    }

    /**
     * A subclass that overrides setComponent also receives the null passed here.
     */
    open fun detach() {
        setComponent(null)
        attached = false
    }

    open fun setComponent(component: T?) {
        this.component = component
    }
}
