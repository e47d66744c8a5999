package com.brameza.xuepay.vivowalletnfc.network;

import com.brameza.xuepay.vivowalletnfc.entity.CardInfo;
import com.brameza.xuepay.vivowalletnfc.entity.ChargeResult;
import com.brameza.xuepay.vivowalletnfc.entity.SignResult;

import okhttp3.ai;
import retrofit2.b;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CardService {

    @POST("vivo/card/info")
    b<CardInfo> getCardInfo(@Body ai body);

    @POST("vivo/card/charge")
    b<ChargeResult> charge(@Body ai body);

    @POST("vivo/sign")
    b<SignResult> getSign(@Body ai body);
}
