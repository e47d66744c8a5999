package com.bigkoo.convenientbanner.utils;

import android.content.Context;

/**
 * Stand-in for the banner library's screen utility: dip2px(context, dp) → pixels.
 */
public class ScreenUtil {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
