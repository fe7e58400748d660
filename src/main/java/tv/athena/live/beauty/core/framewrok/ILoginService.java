package tv.athena.live.beauty.core.framewrok;

import kotlinx.coroutines.flow.StateFlow;
import tv.athena.live.beauty.core.api.bean.LoginedUser;

/**
 * The logged-in user that the beauty SDK keeps its per-user choices under (uid 0 while nobody is logged in).
 * A Java interface, so that its getters read as properties too.
 */
public interface ILoginService {

    long getUid();

    void setUid(Long uid);

    StateFlow<LoginedUser> getLoginedUserFlow();
}
