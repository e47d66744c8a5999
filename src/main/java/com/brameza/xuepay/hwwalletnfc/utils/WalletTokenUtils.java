/*
 * Computes a request signature from a parameter map in one static call, keeping no state between
 * calls.
 */
package com.brameza.xuepay.hwwalletnfc.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名：参数按名称排序拼成 k1=v1&k2=v2，再接上应用密钥，取 SHA-256 摘要（十六进制）。
 * 服务器用同样的方法重新计算并比对 walletToken。
 */
public class WalletTokenUtils {
    private static final String APP_SECRET = "xuepay-hw-wallet-secret";

    public static String createToken(Map params) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts keys naturally, so keys must be non-null and mutually comparable;
        // {b=2, a=1} yields "a=1&b=2&".
        for (Object entry : new TreeMap<Object, Object>(params).entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        // The secret goes in as a final secret= pair; an empty map yields only this pair.
        sb.append("secret=").append(APP_SECRET);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each signed byte prints as two lowercase hex digits, giving 64 characters for
                // the 32-byte digest.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
