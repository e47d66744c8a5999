/*
 * Paints the activity's status bar black at the given opacity through its window.
 */
package brameza.commerce.utils;

import android.app.Activity;
import android.graphics.Color;

public class StatusBarUtils {

    /** 状态栏设为黑色，alpha 为不透明度（0-255） */
    public static void setStatusBarAlpha(Activity activity, int alpha) {
        activity.getWindow().setStatusBarColor(Color.argb(alpha, 0, 0, 0));
    }
}
