package debug.log;

import android.util.Log;

/**
 * Stand-in for the debug logging library: log(tag, message) writes a debug line.
 */
public class DebugLog {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
