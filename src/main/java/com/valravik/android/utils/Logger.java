/*
 * Wraps android.util.Log behind a global on/off flag and a numeric level. Info and warning calls
 * need only the flag, while debug and error calls also need level 2 or higher. Each method returns
 * Log's result, or 0 when the message is suppressed.
 */
package com.valravik.android.utils;

import android.util.Log;

/**
 * Class for issuing warning/debug/info etc messages to the Android log.
 */
public final class Logger {
    /**
     * False until setEnabled(true) is called, so nothing is logged by default.
     */
    private static boolean enabled;
    /**
     * Starts at 1, which blocks debug and error output even when logging is enabled; setLogLevel
     * with PyzelogLevelErrors or higher lifts that.
     */
    private static int logLevel = 1;

    public static int debugTagged(String tag, String message) {
        return enabled && logLevel >= 2 ? Log.d(tag, message) : 0;
    }

    /**
     * Maps the four names, ignoring case, to levels 1 to 4. Any other value, null included, leaves
     * the current level unchanged.
     */
    public static void setLogLevel(String level) {
        int newLogLevel = 1;
        if("PyzelogLevelMinimal".equalsIgnoreCase(level)) {
            newLogLevel = 1;
        } else if("PyzelogLevelErrors".equalsIgnoreCase(level)) {
            newLogLevel = 2;
        } else if("PyzelogLevelWarnings".equalsIgnoreCase(level)) {
            newLogLevel = 3;
        } else if("PyzelogLevelAll".equalsIgnoreCase(level)) {
            newLogLevel = 4;
        } else {
            return;
        }
        logLevel = newLogLevel;
    }

    public static int errorWithException(String message, Throwable t) {
        return enabled && logLevel >= 2?Log.e("Pyze Android Agent", message, t):0;
    }

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static int error(String message) {
        return enabled && logLevel >= 2?Log.e("Pyze Android Agent", message):0;
    }

    public static int errorTagged(String tag, String message) {
        return enabled && logLevel >= 2 ? Log.e(tag, message) : 0;
    }

    public static int debug(String message) {
        // Debug uses the same level-2 threshold as errors, so the Errors setting already shows
        // debug lines.
        return enabled && logLevel >= 2 ? Log.d("Pyze Android Agent", message) : 0;
    }

    public static int infoTagged(String tag, String message) {
        return enabled ? Log.i(tag, message) : 0;
    }

    public static int info(String msg) {
        return enabled ? Log.i("Pyze Android Agent", msg) : 0;
    }

    public static int warnTagged(String tag, String message) {
        return enabled ? Log.w(tag, message) : 0;
    }
}
