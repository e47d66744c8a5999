/*
 * Holds a signing reply as two strings; toString prints both, including the signature value in
 * obj.
 */
package com.brameza.xuepay.vivowalletnfc.entity;

/**
 * 签名结果，obj 为签名值
 */
public class SignResult {
    private String returnCode;
    private String obj;

    public String getReturnCode() {
        return returnCode;
    }

    public String getObj() {
        return obj;
    }

    @Override
    public String toString() {
        return "SignResult{returnCode=" + returnCode + ", obj=" + obj + "}";
    }
}
