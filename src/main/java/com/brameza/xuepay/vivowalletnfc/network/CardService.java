/*
 * Declares three POST calls relative to the Retrofit base URL; each takes a prebuilt RequestBody,
 * so callers choose its encoding, and returns a Call to execute or enqueue.
 */
package com.brameza.xuepay.vivowalletnfc.network;

import com.brameza.xuepay.vivowalletnfc.entity.CardInfo;
import com.brameza.xuepay.vivowalletnfc.entity.ChargeResult;
import com.brameza.xuepay.vivowalletnfc.entity.SignResult;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CardService {

    @POST("vivo/card/info")
    Call<CardInfo> getCardInfo(@Body RequestBody body);

    @POST("vivo/card/charge")
    Call<ChargeResult> charge(@Body RequestBody body);

    @POST("vivo/sign")
    Call<SignResult> getSign(@Body RequestBody body);
}
