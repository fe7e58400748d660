/*
 * Models the four button clicks of two dialogs as singletons in a sealed hierarchy, so a when over
 * any level can be exhaustive.
 */
package tv.athena.live.beauty.core.api.bean

sealed interface ReloadEffectEvent {
    sealed interface ReloadDialog : ReloadEffectEvent {
        object ClickReload : ReloadDialog {
            override fun toString(): String  = "ReloadClickReload"
        }

        object ClickCancel : ReloadDialog {
            override fun toString(): String = "ReloadClickCancel"
        }
    }
    sealed interface OfflineDialog : ReloadEffectEvent {
        object ClickConfirm : OfflineDialog {
            override fun toString(): String ="OfflineClickConfirm"
        }

        /**
         * Both dialogs have a ClickCancel, so the toString prefix is what tells them apart in
         * logs.
         */
        object ClickCancel : OfflineDialog {
            override fun toString(): String = "OfflineClickCancel"
        }
    }
}
