/*
 * Resolves the server base URL, preferring a saved override over the bundled resource, and derives
 * the WebSocket address from it.
 */
package brameza.commerce.api;

import brameza.commerce.CommerceApplication;
import brameza.commerce.R;
import brameza.commerce.utils.SpUtils;
import okhttp3.HttpUrl;

/**
 * 服务器地址：SpUtils 中保存的 api_base_url，否则取字符串资源 api_base_url（以 "/" 结尾）
 */
public class ApiSwitch {

    public static String getBaseUrl() {
        String url = SpUtils.getString("api_base_url");
        // An unset preference reads as the empty string, which selects the resource value.
        return url.isEmpty() ? CommerceApplication.getContext().getString(R.string.api_base_url) : url;
    }

    public static String getWebSocketUrl() {
        HttpUrl url = HttpUrl.get(getBaseUrl());
        // An https base with no explicit port gives wss, port 443 and the path /websocket, since
        // HttpUrl fills in the scheme's default port.
        return (url.isHttps() ? "wss://" : "ws://") + url.host() + ":" + url.port() + "/websocket";
    }
}
