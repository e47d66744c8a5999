/*
 * Supplies OkHttp connection specs that allow modern TLS and also unencrypted connections.
 */
package brameza.commerce.network;

import java.util.Arrays;
import java.util.List;

import okhttp3.ConnectionSpec;

/**
 * OkHttp 的 TLS 设置：现代 TLS，另允许明文（ws://）
 */
public class HttpsConfig {

    public static List<ConnectionSpec> create() {
        return Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT);
    }
}
