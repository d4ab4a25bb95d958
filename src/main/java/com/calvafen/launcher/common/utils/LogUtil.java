/*
 * Wraps android.util.Log. Every tag gets a common prefix, and only error-level messages pass while
 * DEBUG is false.
 */
package com.calvafen.launcher.common.utils;

import android.util.Log;

public final class LogUtil {
    private final static String TAG = "LOG_DEBUG : ";
    /**
     * Nothing shown ever sets this, so only errors reach the log.
     */
    private static boolean DEBUG = false;

    public static void print(final LOG_LEVEL level, final String tag, final String msg) {
        print(level, tag, msg, null);
    }

    public static void print(final LOG_LEVEL level, final String tag, final String msg, Throwable tr) {
        if (!DEBUG && level != LOG_LEVEL.error) {
            return;
        }

        switch (level) {
            case error:
            	// The tag is the prefix plus the caller's tag, for example "LOG_DEBUG : FileUtil".
            	Log.e(TAG + tag, msg, tr);
                break;
            case warning:
            	Log.w(TAG + tag, msg, tr);
                break;
            case info:
            	Log.i(TAG + tag, msg, tr);
                break;
            case debug:
            	Log.d(TAG + tag, msg, tr);
                break;
            default:
                break;
        }
    }

    public enum LOG_LEVEL {
        error, warning, info, debug
    }
}
