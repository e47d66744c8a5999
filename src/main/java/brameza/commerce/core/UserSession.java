/*
 * Reads the login state and the current user from local preferences on each call and caches
 * neither.
 */
package brameza.commerce.core;

import brameza.commerce.model.UserMe;
import brameza.commerce.utils.SpUtils;

/**
 * 登录状态（"1" 已登录，"0" 未登录）和当前用户
 */
public class UserSession {
    private static final UserSession instance = new UserSession();

    public static UserSession getInstance() {
        return instance;
    }

    public String getLoginState() {
        // Any stored value other than "1", including an unset key, reads as "0".
        return "1".equals(SpUtils.getString("login_state")) ? "1" : "0";
    }

    public UserMe getUser() {
        return UserMe.load();
    }
}
