/*
 * Registers the held manager through BodyEffectManage.registerLifecycleObserver as a suspending
 * call.
 */
package tv.athena.live.beauty.ui.business.effect.body

private class RegisterLifecycleObserverAction(private val manage: BodyEffectManage) {

    suspend operator fun invoke() {
        BodyEffectManage.registerLifecycleObserver(manage)
    }

}
