/*
 * Reports whether a user record has been saved in local preferences.
 */
package brameza.commerce.core;

import brameza.commerce.utils.SpUtils;

public class AppInitializer {

    /** 本地是否保存了用户信息 */
    public static boolean hasUserInfo() {
        return !SpUtils.getString("user_me").isEmpty();
    }
}
