/*
 * Holds a card query reply: a string returnCode and obj, a list of entries each with an account
 * and its unsettle_amount as strings; the list is null when absent.
 */
package com.brameza.xuepay.vivowalletnfc.entity;

import java.util.List;

/**
 * 卡信息查询结果
 */
public class CardInfo {
    private String returnCode;
    private List<Obj> obj;

    public String getReturnCode() {
        return returnCode;
    }

    public List<Obj> getObj() {
        return obj;
    }

    public static class Obj {
        private String account;
        private String unsettle_amount;

        public String getAccount() {
            return account;
        }

        public String getUnsettle_amount() {
            return unsettle_amount;
        }
    }
}
