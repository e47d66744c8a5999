package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Replacement for the school's backend (a server that cannot be had here), on MockWebServer.
 * Its state lives in memory, seeded from school-seed.json; every answer is computed from the
 * request and that state.
 */
public class SchoolServer extends Dispatcher {
    private static final java.util.logging.Logger QUIET = java.util.logging.Logger.getLogger(MockWebServer.class.getName());
    public final MockWebServer web = new MockWebServer();
    /** The secret the wallet token is checked with; a test may change it to see a rejection. */
    public String walletSecret;
    /** The secret the deskey is signed with; a test may change it to see a failed check. */
    public String offlineSignSecret;
    /** Each request handled, as its path and body (RecordedRequest bodies are read here alone). */
    public final List<String> handled = new CopyOnWriteArrayList<>();
    /** Online code → the socket that registered it, and → the request that issued it. */
    public final Map<String, WebSocket> sockets = new ConcurrentHashMap<>();
    public final Map<String, Map<String, String>> onlineCodes = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject seed;
    private final String signKey;

    public SchoolServer() throws IOException {
        seed = JsonParser.parseReader(new InputStreamReader(
                SchoolServer.class.getResourceAsStream("/school-seed.json"), StandardCharsets.UTF_8))
                .getAsJsonObject();
        walletSecret = seed.get("walletSecret").getAsString();
        signKey = seed.get("signKey").getAsString();
        offlineSignSecret = seed.get("offlineSignSecret").getAsString();
        QUIET.setLevel(java.util.logging.Level.WARNING);
        web.setDispatcher(this);
        web.start();
    }

    public String url() {
        return web.url("/").toString();
    }

    public void stop() throws IOException {
        web.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        String body = request.getBody().readUtf8();
        handled.add(path + " " + body);
        Map<String, String> form = form(body);
        switch (path) {
            case "/wallet/kit/create":
                return walletCreate(form);
            case "/wallet/kit/sign":
                return walletSign(form);
            case "/wallet/kit/modifyNFCCard":
                return walletModify(form);
            case "/offline/token":
                return offlineToken(form);
            case "/offline/payAccounts":
                return payAccounts(form);
            case "/offline/deskey":
                return deskey(form);
            case "/offline/qrParams":
                return qrParams(form);
            case "/offline/onlineCode":
                return onlineCode(form);
            case "/user/info":
                return userInfo(form);
            case "/websocket":
                return new MockResponse().withWebSocketUpgrade(socketListener);
            case "/till/scan":
                return tillScan(form);
            case "/vivo/card/info":
                return vivoCardInfo(form);
            case "/vivo/card/charge":
                return vivoCharge(form);
            case "/vivo/sign":
                return vivoSign(form);
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    // ---- xuepay wallet kit ----

    private MockResponse walletCreate(Map<String, String> form) {
        if (!walletTokenOk(form)) return fail("code", "walletToken mismatch");
        JsonObject user = user("sno", form.get("sno"));
        if (user == null) return fail("code", "unknown sno");
        JsonObject pass = new JsonObject();
        pass.addProperty("passType", seed.get("walletPassType").getAsString());
        pass.addProperty("passId", "nfc" + user.get("cardNo").getAsString());
        pass.addProperty("sno", user.get("sno").getAsString());
        pass.addProperty("name", user.get("name").getAsString());
        return ok("code", pass.toString());
    }

    private MockResponse walletSign(Map<String, String> form) {
        if (!walletTokenOk(form)) return fail("code", "walletToken mismatch");
        return ok("code", hmac(form.get("passType") + form.get("passId") + form.get("token")));
    }

    private MockResponse walletModify(Map<String, String> form) {
        if (!walletTokenOk(form)) return fail("code", "walletToken mismatch");
        JsonObject user = user("sno", form.get("sno"));
        if (user == null) return fail("code", "unknown sno");
        JsonObject params = new JsonObject();
        params.addProperty("cardNo", user.get("cardNo").getAsString());
        params.addProperty("sno", form.get("sno"));
        params.addProperty("reason", form.get("reason"));
        params.addProperty("balance", user.get("balance").getAsString());
        JsonObject data = new JsonObject();
        data.addProperty("sign", hmac(params + form.get("token") + form.get("tempAccessSec")));
        data.add("cardParams", params);
        return ok("code", data);
    }

    private boolean walletTokenOk(Map<String, String> form) {
        TreeMap<String, String> sorted = new TreeMap<>(form);
        String token = sorted.remove("walletToken");
        StringBuilder sb = new StringBuilder();
        sorted.forEach((k, v) -> sb.append(k).append('=').append(v).append('&'));
        sb.append("secret=").append(walletSecret);
        return hex(digest("SHA-256", sb.toString())).equals(token);
    }

    // ---- commerce: offline pay code, user info, the socket and the till/door ----

    private MockResponse offlineToken(Map<String, String> form) {
        JsonObject user = owner(form.get("account"));
        if (user == null) return fail("code", "unknown account");
        String value = hex(digest("SHA-256", UUID.randomUUID().toString()));
        tokens.put(value, user.get("sno").getAsString());
        JsonObject token = new JsonObject();
        token.addProperty("value", value);
        token.addProperty("expiresIn", "7200");
        JsonObject data = new JsonObject();
        data.add("token", token);
        return ok("code", data);
    }

    private MockResponse payAccounts(Map<String, String> form) {
        JsonObject user = owner(form.get("account"));
        if (user == null) return fail("code", "unknown account");
        JsonObject data = cardData(user, form.get("account"));
        data.add("supportOffline", user.get("supportOffline"));
        data.add("cardOwnerId", user.get("cardOwnerId"));
        data.add("accounts", user.get("payAccounts"));
        return ok("code", data);
    }

    /** The card owner's 3DES key, signed with the offline secret; only with a token issued to that owner. */
    private MockResponse deskey(Map<String, String> form) {
        JsonObject user = owner(form.get("account"));
        String sno = tokens.get(String.valueOf(form.get("token")));
        if (user == null || !user.get("sno").getAsString().equals(sno)) return fail("code", "invalid token");
        String key = Base64.getEncoder().encodeToString(
                Arrays.copyOf(digest("SHA-256", signKey + user.get("cardOwnerId").getAsString()), 24));
        JsonObject data = new JsonObject();
        data.add("keyId", user.get("cardOwnerId"));
        data.addProperty("signData", key);
        data.addProperty("signKey", hmac(offlineSignSecret, key));
        data.add("version", offline().get("version"));
        data.add("algorithmId", offline().get("algorithmId"));
        data.add("issuerCode", user.get("pid"));
        return ok("code", data);
    }

    private MockResponse qrParams(Map<String, String> form) {
        JsonObject user = owner(form.get("account"));
        if (user == null) return fail("code", "unknown account");
        JsonObject data = cardData(user, form.get("account"));
        data.add("maxCodeNum", offline().get("maxCodeNum"));
        return ok("code", data);
    }

    /** A fresh numeric online code; the request (account, accType, flag, ticketId) is kept with it. */
    private MockResponse onlineCode(Map<String, String> form) {
        if (owner(form.get("account")) == null) return fail("code", "unknown account");
        String code = String.format("%018d", Math.floorMod(random.nextLong(), 1000000000000000000L));
        onlineCodes.put(code, form);
        JsonObject data = new JsonObject();
        data.addProperty("qrCode", code);
        return ok("code", data);
    }

    /** The profile of the user whose login token is sent; "2" when the token is stale. */
    private MockResponse userInfo(Map<String, String> form) {
        JsonObject user = user("sno", form.get("sno"));
        if (user == null) return fail("code", "unknown user");
        if (!user.get("loginToken").getAsString().equals(form.get("token"))) {
            JsonObject expired = new JsonObject();
            expired.addProperty("code", "2");
            expired.addProperty("message", "login expired");
            return json(expired);
        }
        JsonObject data = new JsonObject();
        for (String key : new String[]{"account", "sno", "name", "college", "identity"}) data.add(key, user.get(key));
        return ok("code", data);
    }

    private final WebSocketListener socketListener = new WebSocketListener() {
        @Override
        public void onMessage(WebSocket socket, String text) {
            if (text.matches("\\(\\d+\\)")) sockets.put(text.substring(1, text.length() - 1), socket);
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            sockets.values().removeIf(s -> s == socket);
            socket.close(1000, null);
        }
    };

    /**
     * A till or door scanned a pay code (code, type door|pay, amount in cents): the result goes,
     * URL-encoded, to the socket that registered its online part.
     */
    private MockResponse tillScan(Map<String, String> form) {
        String online = String.valueOf(form.get("code")).split("SO")[0];
        WebSocket socket = sockets.get(online);
        Map<String, String> issued = onlineCodes.get(online);
        if (socket == null || issued == null) return fail("code", "unknown code");
        String result;
        if ("door".equals(form.get("type"))) {
            result = "brameza_0|" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        } else {
            JsonObject pay = new JsonObject();
            pay.addProperty("status", "success");
            pay.addProperty("account", issued.get("account"));
            pay.addProperty("amount", form.get("amount"));
            pay.addProperty("flag", issued.get("flag"));
            pay.addProperty("ticketId", issued.get("ticketId"));
            result = pay.toString();
        }
        try {
            socket.send(URLEncoder.encode(result, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return ok("code", result);
    }

    /** The user owning an account: the user's own or one of the pay accounts. */
    private JsonObject owner(String account) {
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            for (JsonElement a : u.getAsJsonArray("payAccounts")) {
                if (a.getAsJsonObject().get("account").getAsString().equals(account)) return u;
            }
        }
        return null;
    }

    private JsonObject offline() {
        return seed.getAsJsonObject("offline");
    }

    private JsonObject cardData(JsonObject user, String account) {
        JsonObject data = new JsonObject();
        data.add("pid", user.get("pid"));
        data.add("issuerList", offline().get("issuerList"));
        data.add("validTimeRange", offline().get("validTimeRange"));
        data.addProperty("account", account);
        data.add("cardId", user.get("cardNo"));
        for (String key : new String[]{"sex", "identityId", "balance", "expDate", "name", "sno"}) data.add(key, user.get(key));
        return data;
    }

    // ---- vivo card (amounts are strings of cents; the card id and amount come under "") ----

    private MockResponse vivoCardInfo(Map<String, String> body) {
        JsonObject card = find("vivoCards", "cardId", body.get(""));
        if (card == null) return vivoFail("unknown card");
        JsonObject user = user("account", card.get("account").getAsString());
        JsonObject obj = new JsonObject();
        obj.add("account", user.get("account"));
        obj.add("unsettle_amount", user.get("unsettle_amount"));
        JsonArray list = new JsonArray();
        list.add(obj);
        return vivoOk(list);
    }

    private MockResponse vivoCharge(Map<String, String> body) {
        JsonObject user = user("account", body.get("account"));
        if (user == null) return vivoFail("unknown account");
        long amount;
        try {
            amount = Long.parseLong(body.get(""));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) return vivoFail("invalid amount");
        user.addProperty("unsettle_amount", String.valueOf(user.get("unsettle_amount").getAsLong() + amount));
        JsonObject obj = new JsonObject();
        obj.addProperty("amt", String.valueOf(amount));
        return vivoOk(obj);
    }

    /** Signs a wallet request only for a card of this school that is not frozen. */
    private MockResponse vivoSign(Map<String, String> body) {
        String unsign = body.get("unsign");
        String cardId;
        try {
            cardId = JsonParser.parseString(unsign).getAsJsonObject().get("cardId").getAsString();
        } catch (RuntimeException e) {
            return vivoFail("not a wallet request");
        }
        JsonObject card = find("vivoCards", "cardId", cardId);
        if (card == null) return vivoFail("unknown card");
        if (card.has("frozen")) return vivoFail("card frozen");
        return vivoOk(new JsonPrimitive(hmac(unsign)));
    }

    private static MockResponse vivoOk(JsonElement obj) {
        JsonObject o = new JsonObject();
        o.addProperty("returnCode", "0");
        o.addProperty("message", "success");
        o.add("obj", obj);
        return json(o);
    }

    private static MockResponse vivoFail(String message) {
        return fail("returnCode", message);
    }

    // ---- helpers ----

    JsonObject user(String key, String value) {
        return find("users", key, value);
    }

    JsonObject find(String table, String key, String value) {
        for (JsonElement e : seed.getAsJsonArray(table)) {
            JsonObject u = e.getAsJsonObject();
            if (u.has(key) && u.get(key).getAsString().equals(value)) return u;
        }
        return null;
    }

    static MockResponse json(JsonObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    /** {codeKey: "0", data: data} */
    static MockResponse ok(String codeKey, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty(codeKey, "0");
        o.addProperty("message", "success");
        if (data instanceof JsonElement) o.add("data", (JsonElement) data);
        else o.addProperty("data", String.valueOf(data));
        return json(o);
    }

    static MockResponse fail(String codeKey, String message) {
        JsonObject o = new JsonObject();
        o.addProperty(codeKey, "1");
        o.addProperty("message", message);
        return json(o);
    }

    String hmac(String text) {
        return hmac(signKey, text);
    }

    static String hmac(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new TreeMap<>();
        if (body.startsWith("{")) {
            JsonParser.parseString(body).getAsJsonObject().entrySet()
                    .forEach(e -> form.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
            return form;
        }
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                try {
                    form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
                            URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return form;
    }
}
