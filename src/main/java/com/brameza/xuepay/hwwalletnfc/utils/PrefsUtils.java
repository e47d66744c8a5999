package com.brameza.xuepay.hwwalletnfc.utils;

import android.content.Context;
import android.content.SharedPreferences;

import brameza.commerce.CommerceApplication;

/**
 * 华为钱包模块的本地存储
 */
public class PrefsUtils {
    private static final String NAME = "hw_wallet_nfc";

    private static SharedPreferences prefs() {
        return CommerceApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
