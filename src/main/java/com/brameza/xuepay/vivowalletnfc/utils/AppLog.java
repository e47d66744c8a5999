/*
 * Writes every message through android.util.Log at debug level.
 */
package com.brameza.xuepay.vivowalletnfc.utils;

import android.util.Log;

public class AppLog {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
