/*
 * Wraps one private SharedPreferences file for string and int settings, fetching it through the
 * application context on every call.
 */
package brameza.commerce.utils;

import android.content.Context;
import android.content.SharedPreferences;

import brameza.commerce.CommerceApplication;

/**
 * 应用的本地存储（SharedPreferences）
 */
public class SpUtils {
    private static final String NAME = "brameza_commerce";

    private static SharedPreferences prefs() {
        return CommerceApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // A missing key reads as the empty string, which callers here test with isEmpty to mean
        // unset.
        return prefs().getString(key, "");
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, but the next read in this process already sees
        // the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
