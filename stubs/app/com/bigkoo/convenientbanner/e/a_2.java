package com.bigkoo.convenientbanner.e;

import android.content.Context;

/**
 * Stand-in for the banner library's screen utility (shrunk name): a(context, dp) → pixels.
 */
public class a_2 {
    public static int a(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
