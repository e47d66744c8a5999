package com.wallet.client;

import android.content.Context;
import android.os.RemoteException;
import android.util.Base64;

import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.huawei.wallet.hmspass.service.b_2;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Stand-in for the Huawei wallet service on the phone (a device service that cannot run here).
 * It checks its input and computes its answers: a pass needs its id and type, tokens are fresh, the
 * temporary public key is a generated EC key, and a card write needs its parameters and signature.
 */
public class WalletPassClient {
    private boolean released;

    public WalletPassClient(Context context) {
    }

    public WalletPassApiResponse canAddPass(String appId, String passType) {
        if (released || isEmpty(appId) || isEmpty(passType)) {
            return fail("invalid appId or passType");
        }
        return ok(null, null);
    }

    public WalletPassApiResponse addPass(String passJson) {
        try {
            JSONObject pass = new JSONObject(passJson);
            if (released || isEmpty(pass.optString("passId")) || isEmpty(pass.optString("passType"))) {
                return fail("pass rejected");
            }
            return ok(null, null);
        } catch (JSONException e) {
            return fail("bad pass data: " + e.getMessage());
        }
    }

    public WalletPassApiResponse requestToken(String passId) {
        if (released || isEmpty(passId)) {
            return fail("invalid passId");
        }
        return ok(UUID.randomUUID().toString().replace("-", ""), null);
    }

    public WalletPassApiResponse requireAccessCardSec(String passType, String passId, String sign) {
        if (released || isEmpty(passType) || isEmpty(passId) || isEmpty(sign)) {
            return fail("invalid access request");
        }
        try {
            byte[] key = KeyPairGenerator.getInstance("EC").generateKeyPair().getPublic().getEncoded();
            return ok(null, Base64.encodeToString(key, Base64.NO_WRAP));
        } catch (NoSuchAlgorithmException e) {
            return fail(e.getMessage());
        }
    }

    public void modifyNfcCard(String passType, String passId, String params, String reason,
                              String sign, b_2 callback) {
        WalletPassApiResponse response;
        try {
            new JSONObject(params);
            response = released || isEmpty(passType) || isEmpty(passId) || isEmpty(reason) || isEmpty(sign)
                    ? fail("invalid card write") : ok(null, null);
        } catch (JSONException e) {
            response = fail("bad card params");
        }
        try {
            callback.a(response);
        } catch (RemoteException ignored) {
        }
    }

    public void release() {
        released = true;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static WalletPassApiResponse ok(String token, String publicKey) {
        return new WalletPassApiResponse("0", "success", token, publicKey);
    }

    private static WalletPassApiResponse fail(String message) {
        return new WalletPassApiResponse("1", message, null, null);
    }
}
