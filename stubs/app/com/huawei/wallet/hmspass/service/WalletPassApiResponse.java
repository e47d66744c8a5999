package com.huawei.wallet.hmspass.service;

/**
 * Stand-in for the Huawei wallet service's answer: a() code ("0" = success), b() message,
 * c() token, d() temporary public key.
 */
public class WalletPassApiResponse {
    private final String code;
    private final String message;
    private final String token;
    private final String publicKey;

    public WalletPassApiResponse(String code, String message, String token, String publicKey) {
        this.code = code;
        this.message = message;
        this.token = token;
        this.publicKey = publicKey;
    }

    public String a() {
        return code;
    }

    public String b() {
        return message;
    }

    public String c() {
        return token;
    }

    public String d() {
        return publicKey;
    }
}
