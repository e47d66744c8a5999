/*
 * Plain holder whose data is kept as a raw string, so the caller parses it further if needed.
 */
package com.brameza.xuepay.hwwalletnfc.model;

/**
 * 服务器返回：code 为 "0" 时 data 有效
 */
public class CardResult {
    private String code;
    private String data;

    public String getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
