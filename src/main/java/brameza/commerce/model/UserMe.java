/*
 * Holds the signed-in user's profile and token and round-trips it as Gson JSON under the single
 * preference key user_me.
 */
package brameza.commerce.model;

import com.google.gson.Gson;

import brameza.commerce.utils.SpUtils;

/**
 * 本地保存的用户信息
 */
public class UserMe {
    private String account;
    private String sno;
    private String name;
    private String college;
    private String identity;
    private String avatar;
    private String token;

    /**
     * When nothing is saved it returns a blank user with every field null, so callers get an
     * object even before login.
     */
    public static UserMe load() {
        String json = SpUtils.getString("user_me");
        return json.isEmpty() ? new UserMe() : new Gson().fromJson(json, UserMe.class);
    }

    /**
     * Overwrites the whole saved record, token included, with every field of this object.
     */
    public void save() {
        SpUtils.putString("user_me", new Gson().toJson(this));
    }

    public String getAccount() {
        return account;
    }

    public String getUserSno() {
        return sno;
    }

    public String getName() {
        return name;
    }

    public String getCollege() {
        return college;
    }

    public String getIdentity() {
        return identity;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
