package log.core;

import android.util.Log;

/**
 * Stand-in for the logging library: debug(format, args) writes a debug line (formatted only when
 * arguments are given).
 */
public class Logger {
    public static void debug(String format, Object... args) {
        Log.d("Logger", args.length == 0 ? format : String.format(format, args));
    }
}
