/*
 * Sends text to a signing endpoint and hands the signed result to a callback. Each call builds an
 * OkHttp client with 30-second timeouts and SignInterceptor, posts {"unsign": text} as JSON, and
 * waits for the reply on the calling thread. A return code of "0" gives the callback code 0 and
 * the signed text. Any other code, an empty body, an I/O error or a Gson parse error gives -1 and
 * "failed".
 */
package com.brameza.xuepay.vivowalletnfc.network;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.brameza.xuepay.util.signing.SignInterceptor;
import com.brameza.xuepay.vivowalletnfc.entity.SignResult;
import com.brameza.xuepay.vivowalletnfc.utils.AppLog;
import com.brameza.xuepay.vivowalletnfc.utils.JsonConverterFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;

public class SignClient {

    /**
     * Every sign call reuses this instance for the converter, since one Gson instance can serve
     * many calls.
     */
    Gson gson = new Gson();

    private SignClient() {
    }

    public void sign(String unsign, final ResultCallback callback) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .writeTimeout(30000L, TimeUnit.MILLISECONDS)
                .addInterceptor(new SignInterceptor())
                .build();

        // SignInterceptor rewrites the scheme, host and port of each request, so this base URL
        // mostly fills Retrofit's required root.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://203.0.113.10:8089")
                .addConverterFactory(JsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build();

        CardService cardService =  retrofit.create(CardService.class);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("unsign", unsign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Call<SignResult> call = cardService.getSign(
                RequestBody.create(MediaType.parse("application/json"),jsonObject.toString())
        );

        try {
            // synchronous request, the callback runs before this method returns
            SignResult signResult = call.execute().body();

            if (signResult != null){
                AppLog.log("GetSignUtil------>", "" +  signResult.toString());
                // Only the exact text "0" counts as success, and the callback then gets the signed
                // content from obj.
                if (signResult.getReturnCode().equals("0")){
                    AppLog.log("GetSignUtil------>", "签名succeed------>" +  signResult.getObj());
                    callback.onResult(0, signResult.getObj());
                }else {
                    AppLog.log("GetSignUtil------>", "签名failed------>" +  signResult.toString());
                    callback.onResult(-1, "failed");
                }
            } else {
                callback.onResult(-1, "failed");
            }
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
            callback.onResult(-1, "failed");
        }
    }

    /**
     * The holder class loads on the first call, so the single instance is created lazily and only
     * once.
     */
    public static SignClient getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final SignClient instance = new SignClient();
    }
}
