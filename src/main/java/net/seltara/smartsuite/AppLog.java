/*
 * Static helpers that write a tag and message to the Android log at debug, info, warning or error
 * level, where log and info both write at info level.
 */
package net.seltara.smartsuite;

import android.util.Log;

/**
 * The app's log, written through the platform log.
 */
public class AppLog {
    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
