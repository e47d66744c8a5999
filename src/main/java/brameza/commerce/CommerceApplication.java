/*
 * Stores the application Context statically at startup so static helpers such as SpUtils can reach
 * preferences and resources.
 */
package brameza.commerce;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口，保存全局 Context 供 SpUtils / PrefsUtils 使用
 */
public class CommerceApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs the field is null, so getContext called before onCreate returns null.
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
