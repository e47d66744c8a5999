/*
 * Refreshes the saved user from the user/info endpoint and reports through a callback that arrives
 * on the main thread. It reads the stored user for its student number and token and posts them. On
 * server code "0" it saves the returned user with the old token carried over. A transport status
 * other than 0 is passed through unchanged.
 */
package brameza.commerce.core;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import brameza.commerce.model.UserMe;
import brameza.commerce.views.offlineqrcode.OfflineQrCodeService;

/**
 * 从服务器同步用户信息：status 0 成功（已保存），2 登录过期，其他为错误
 */
public class PersonSyncService {
    private static final PersonSyncService instance = new PersonSyncService();
    private final Gson gson = new Gson();

    public static PersonSyncService getInstance() {
        return instance;
    }

    public void loadUserInfo(PersonSyncCallback callback) {
        final UserMe user = UserMe.load();
        OfflineQrCodeService.getInstance().post("user/info", (type, code, result) -> {
            if (code != 0) {
                callback.onResult(type, code, result);
                return;
            }
            JsonObject response = gson.fromJson(result.toString(), JsonObject.class);
            String status = response.get("code").getAsString();
            if (status.equals("0")) {
                UserMe me = gson.fromJson(response.get("data"), UserMe.class);
                // Keeps the token from the stored user instead of whatever the response holds, so
                // the saved record still carries the session token.
                me.setToken(user.getToken());
                me.save();
                callback.onResult(type, 0, me);
            } else {
                // Server code "2" maps to status 2 and any other non-zero code maps to 1, with the
                // server message as data.
                callback.onResult(type, status.equals("2") ? 2 : 1, response.get("message").getAsString());
            }
        }, "sno", user.getUserSno(), "token", user.getToken());
    }
}
