package com.brameza.xuepay.vivowalletnfc.network;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.brameza.xuepay.util.signing.SignInterceptor;
import com.brameza.xuepay.vivowalletnfc.entity.SignResult;
import com.brameza.xuepay.vivowalletnfc.utils.AppLog;
import com.brameza.xuepay.vivowalletnfc.utils.JsonConverterFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.ac;
import okhttp3.ae;
import okhttp3.ai;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.b;
import retrofit2.t;

public class SignClient {

    Gson gson = new Gson();

    private SignClient() {
    }

    public void sign(String unsign, final ResultCallback callback) {
        ae okHttpClient = new ae.a()
                .a(30000L, TimeUnit.MILLISECONDS)
                .b(30000L, TimeUnit.MILLISECONDS)
                .c(30000L, TimeUnit.MILLISECONDS)
                .a(new SignInterceptor())
                .c();

        t retrofit = new t.a()
                .a("https://203.0.113.10:8089")
                .a(JsonConverterFactory.create(gson))
                .a(okHttpClient)
                .a();

        CardService cardService =  retrofit.a(CardService.class);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("unsign", unsign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        b<SignResult> call = cardService.getSign(
                ai.a(ac.b("application/json"),jsonObject.toString())
        );

        try {
            // synchronous request, the callback runs before this method returns
            SignResult signResult = call.a().d();

            if (signResult != null){
                AppLog.log("GetSignUtil------>", "" +  signResult.toString());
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

    public static SignClient getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final SignClient instance = new SignClient();
    }
}
