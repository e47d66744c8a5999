/*
 * Calls the offline-code endpoints as form POSTs against the current base URL. Every wrapper goes
 * through post, which builds the form and request on the caller's thread before queuing the call.
 * The wrappers add their own steps: init stores the token only when the server code is "0",
 * fetchPayAccounts stamps the success time, and fetchOnlineBarCode unwraps the qrCode field.
 */
package brameza.commerce.views.offlineqrcode;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import brameza.commerce.api.ApiSwitch;
import brameza.commerce.core.PersonSyncCallback;
import brameza.commerce.model.UserMe;
import brameza.commerce.utils.OfflineCodeUtils;
import brameza.commerce.utils.SpUtils;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 脱机码相关接口。请求在一个工作线程上按顺序执行，结果回到主线程：
 * status 0 时 data 为响应 JSON（联机码接口为联机码本身），1 为服务器的错误信息，-1 为网络错误。
 */
public class OfflineQrCodeService {
    private static final OfflineQrCodeService instance = new OfflineQrCodeService();
    /**
     * Because there is a single thread, one slow request delays every later one. The thread is
     * never shut down and lives as long as the singleton.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * One shared client, so all requests reuse its connection pool.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();

    public static OfflineQrCodeService getInstance() {
        return instance;
    }

    /** 没有缓存令牌时获取令牌 */
    public void init() {
        // Skips the request whenever token JSON is already cached.
        if (!OfflineCodeUtils.getToken().isEmpty()) {
            return;
        }
        post("offline/token", (type, code, result) -> {
            if (code == 0 && gson.fromJson(result.toString(), JsonObject.class).get("code").getAsString().equals("0")) {
                // Caches the whole response JSON, not just a token field.
                SpUtils.putString("offline_token", result.toString());
            }
        }, "account", UserMe.load().getAccount());
    }

    public void fetchPayAccounts(String account, PersonSyncCallback callback) {
        post("offline/payAccounts", (type, code, result) -> {
            if (code == 0) {
                // Stamps the success time in milliseconds as a decimal string, and the raw
                // response reaches the callback either way.
                SpUtils.putString("qr_code_valid_time", "" + System.currentTimeMillis());
            }
            callback.onResult(type, code, result);
        }, "account", account);
    }

    public void fetchDeskey(String token, String account, PersonSyncCallback callback) {
        // Passes the raw response through and leaves parsing to the caller.
        post("offline/deskey", callback, "token", token, "account", account);
    }

    public void fetchQrCodeParams(String account, PersonSyncCallback callback) {
        post("offline/qrParams", callback, "account", account);
    }

    /**
     * A null ticketId is left out of the form, while every other value, even an empty one, is
     * sent.
     */
    public void fetchOnlineBarCode(String account, String accType, String flag, String ticketId,
                                   PersonSyncCallback callback) {
        post("offline/onlineCode", (type, code, result) -> {
            if (code != 0) {
                callback.onResult(type, code, result);
                return;
            }
            JsonObject response = gson.fromJson(result.toString(), JsonObject.class);
            if (response.get("code").getAsString().equals("0")) {
                // Unwraps data.qrCode so the caller gets the code string rather than JSON.
                callback.onResult(type, 0, response.getAsJsonObject("data").get("qrCode").getAsString());
            } else {
                // A server-side refusal becomes status 1 with the server's message.
                callback.onResult(type, 1, response.get("message").getAsString());
            }
        }, "account", account, "accType", accType, "flag", flag, "ticketId", ticketId);
    }

    /** 以表单 POST 到 ApiSwitch 的服务器，keyValues 为成对的名称和值（值为 null 时不发送） */
    public void post(String path, PersonSyncCallback callback, String... keyValues) {
        FormBody.Builder form = new FormBody.Builder();
        // Names and values alternate, so keyValues must have even length or the last name reads
        // past the end and throws.
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                form.add(keyValues[i], keyValues[i + 1]);
            }
        }
        // The base URL is read at call time, so a changed override takes effect on the next
        // request.
        Request request = new Request.Builder().url(ApiSwitch.getBaseUrl() + path).post(form.build()).build();
        worker.execute(() -> {
            int code;
            String result;
            try (Response response = client.newCall(request).execute()) {
                // The body is read even for error replies, so their body text still reaches the
                // callback.
                result = response.body().string();
                // HTTP 200 gives status 0 with the JSON text, while HTTP 500 gives -1 with the
                // error body as data.
                code = response.isSuccessful() ? 0 : -1;
            } catch (IOException e) {
                code = -1;
                // For a network failure the data is the exception's toString.
                result = e.toString();
            }
            final int status = code;
            final String data = result;
            // The type passed is always 0, and callbacks receive it as accountType.
            main.post(() -> callback.onResult(0, status, data));
        });
    }
}
