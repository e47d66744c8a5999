/*
 * Holds the reply to a card-parameter change: a string code and message, and data carrying the
 * sign string with cardParams as a raw Gson JsonObject whose keys this class does not fix.
 */
package com.brameza.xuepay.hwwalletnfc.model;

import com.google.gson.JsonObject;

/**
 * 修改NFC卡参数和签名的返回
 */
public class ModifyParamsResult {
    private String code;
    private String message;
    private Data data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String sign;
        private JsonObject cardParams;

        public String getSign() {
            return sign;
        }

        public JsonObject getCardParams() {
            return cardParams;
        }
    }
}
