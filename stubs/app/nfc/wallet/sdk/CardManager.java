package nfc.wallet.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the vivo wallet SDK on the phone (a device service that cannot run here). An update
 * or delete needs a cardId; it builds a request from the params, asks the SignProvider to sign it
 * and fails with 1011 when the provider hands back the unsigned text. Deleted cards are kept out of
 * later calls (1302).
 */
public class CardManager {
    private final Set<String> deleted = new HashSet<>();
    private SignProvider signProvider;

    public CardManager(Context context) {
    }

    public boolean init(SignProvider provider) {
        signProvider = provider;
        return provider != null;
    }

    public CardResult updateCard(Map<String, String> params) {
        return signed("update", params);
    }

    public CardResult deleteCard(Map<String, String> params) {
        CardResult result = signed("delete", params);
        if (result.success) {
            deleted.add(params.get("cardId"));
        }
        return result;
    }

    public void release() {
        signProvider = null;
    }

    private CardResult signed(String op, Map<String, String> params) {
        Map<String, String> data = new HashMap<>();
        String cardId = params.get("cardId");
        if (signProvider == null) {
            return new CardResult(1001, "not initialised", data);
        }
        if (cardId == null || cardId.isEmpty()) {
            return new CardResult(1002, "cardId missing", data);
        }
        if (deleted.contains(cardId)) {
            return new CardResult(1302, "card not opened", data);
        }
        JSONObject request = new JSONObject(params);
        try {
            request.put("op", op).put("nonce", UUID.randomUUID().toString());
        } catch (org.json.JSONException e) {
            return new CardResult(1003, e.getMessage(), data);
        }
        String unsigned = request.toString();
        String sign = signProvider.sign(unsigned);
        if (sign == null || sign.isEmpty() || sign.equals(unsigned)) {
            return new CardResult(1011, "sign failed: the app could not sign the " + op + " request", data);
        }
        data.put("cardId", cardId);
        data.put("sign", sign);
        return new CardResult(0, "success", data);
    }
}
