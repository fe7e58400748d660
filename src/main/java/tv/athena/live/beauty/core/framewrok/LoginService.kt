package tv.athena.live.beauty.core.framewrok

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.core.api.bean.LoginedUser

/**
 * Keeps the uid that the host sets and publishes it as a flow of the logged-in user.
 */
class LoginService : ILoginService {

    private val loginedUser = MutableStateFlow(LoginedUser(0L))

    override fun getUid(): Long = loginedUser.value.uid

    /** A null uid (nobody logged in) is kept as 0. */
    override fun setUid(uid: Long?) {
        loginedUser.value = LoginedUser(uid ?: 0L)
    }

    override fun getLoginedUserFlow(): StateFlow<LoginedUser> = loginedUser
}
