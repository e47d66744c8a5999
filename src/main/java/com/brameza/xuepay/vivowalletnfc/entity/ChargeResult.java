/*
 * Holds a charge reply with returnCode, message and obj carrying amt as a string;
 * AmountFormat.format turns such cent strings into yuan.
 */
package com.brameza.xuepay.vivowalletnfc.entity;

/**
 * 充值结果，金额单位为分
 */
public class ChargeResult {
    private String returnCode;
    private String message;
    private Obj obj;

    public String getReturnCode() {
        return returnCode;
    }

    public String getMessage() {
        return message;
    }

    public Obj getObj() {
        return obj;
    }

    /**
     * Leaves obj out, so logs show only code and message.
     */
    @Override
    public String toString() {
        return "ChargeResult{returnCode=" + returnCode + ", message=" + message + "}";
    }

    public static class Obj {
        private String amt;

        public String getAmt() {
            return amt;
        }
    }
}
