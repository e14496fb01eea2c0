/*
 * Filters log calls by one shared minimum level and prefixes each message with the current thread
 * name. Each message is written both to the Android log and to the livecloud Logger, under an
 * upload logger id that is created lazily. setLogLevel changes the threshold for every caller in
 * the process. Every method catches any Throwable, so a bad format string or a failing logger
 * never propagates into the calling code.
 */
package com.qihoo.videocloud.im.core;

import android.util.Log;

import com.qihoo.livecloud.plugin.base.utils.ThreadUtils;
import com.qihoo.livecloud.tools.LogEntry;
import com.qihoo.livecloud.tools.Logger;

import java.util.Locale;

public class IMLogger {
    /**
     * Levels rise from TRACE (0) to NONE (5). A call logs only when sLogLevel is at or below its
     * own level, so NONE silences everything, because no method logs at level 5.
     */
    public static int LOG_LEVEL_TRACE = 0;
    public static int LOG_LEVEL_DEBUG = 1;
    public static int LOG_LEVEL_INFO = 2;
    public static int LOG_LEVEL_WARN = 3;
    public static int LOG_LEVEL_ERROR = 4;
    public static int LOG_LEVEL_NONE = 5;

    /**
     * Defaults to TRACE, so every call logs until setLogLevel raises the threshold.
     */
    private static int sLogLevel = LOG_LEVEL_TRACE;
    /**
     * -1 means no upload logger has been created yet. The first log call that passes the level
     * check creates one.
     */
    private static int sLogUploadId = -1;

    /**
     * Creates the "android_im" logger once and caches its id. If createLogger returned a negative
     * id, the next call would try to create it again.
     */
    private static int logGetAndroidUploadId() {
        if (sLogUploadId < 0) {
            sLogUploadId = LogEntry.createLogger("android_im");
        }

        return sLogUploadId;
    }

    /**
     * Values outside 0 to 5 are ignored and the previous level is kept. For example,
     * setLogLevel(7) changes nothing, while setLogLevel(3) keeps only warn and error.
     */
    public static void setLogLevel(int logLevel) {
        if (logLevel < LOG_LEVEL_TRACE || logLevel > LOG_LEVEL_NONE) {
            return;
        }

        sLogLevel = logLevel;
    }

    /**
     * The same pattern runs in each method: check the level, add the thread prefix, write to Log,
     * then forward to Logger.f with the upload id and the numeric level.
     */
    public static void v(String tag, String message) {
        if (sLogLevel > LOG_LEVEL_TRACE) {
            return;
        }

        try {
            message = getFomartMessage(message);
            Log.v(tag, message);
            Logger.f(logGetAndroidUploadId(), LOG_LEVEL_TRACE, tag, message);
        } catch (Throwable e) {

        }
    }

    /**
     * Formats with Locale.US, so numbers come out the same on any device locale. A format that
     * does not match its args throws inside the try. This overload prints that stack trace, while
     * the others stay silent.
     */
    public static void v(String tag, String format, Object... args) {
        if (sLogLevel > LOG_LEVEL_TRACE) {
            return;
        }

        try {
            String message = String.format(Locale.US, format, args);
            message = getFomartMessage(message);
            Log.v(tag, message);
            Logger.f(logGetAndroidUploadId(), LOG_LEVEL_TRACE, tag, message);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void d(String tag, String message) {
        if (sLogLevel > LOG_LEVEL_DEBUG) {
            return;
        }
        try {
            message = getFomartMessage(message);
            Log.d(tag, message);
            Logger.f(logGetAndroidUploadId(), LOG_LEVEL_DEBUG, tag, message);
        } catch (Throwable e) {

        }
    }

    public static void d(String tag, String format, Object... args) {
        if (sLogLevel > LOG_LEVEL_DEBUG) {
            return;
        }

        try {
            String message = String.format(Locale.US, format, args);
            message = getFomartMessage(message);
            Log.d(tag, message);
            Logger.f(logGetAndroidUploadId(), LOG_LEVEL_DEBUG, tag, message);
        } catch (Throwable e) {

        }

    }

    /**
     * This plain-message info variant writes through Logger.i instead of Log.i, unlike the
     * formatted variant below.
     */
    public static void i(String tag, String message) {
        if (sLogLevel > LOG_LEVEL_INFO) {
            return;
        }

        try {
            message = getFomartMessage(message);
            Logger.i(tag, message);
            Logger.f(logGetAndroidUploadId(), LOG_LEVEL_INFO, tag, message);
        } catch (Throwable e) {

        }
    }

    public static void i(String tag, String format, Object... args) {
        if (sLogLevel > LOG_LEVEL_INFO) {
            return;
        }

        try {
            String message = String.format(Locale.US, format, args);
            message = getFomartMessage(message);
            Log.i(tag, message);
            Logger.f(logGetAndroidUploadId(), LOG_LEVEL_INFO, tag, message);
        } catch (Throwable e) {

        }
    }

    public static void w(String tag, String message) {
        if (sLogLevel > LOG_LEVEL_WARN) {
            return;
        }

        try {
            message = getFomartMessage(message);
            Log.w(tag, message);
            Logger.f(logGetAndroidUploadId(), LOG_LEVEL_WARN, tag, message);
        } catch (Throwable e) {

        }
    }

    public static void w(String tag, String format, Object... args) {
        if (sLogLevel > LOG_LEVEL_WARN) {
            return;
        }

        try {
            String message = String.format(Locale.US, format, args);
            message = getFomartMessage(message);
            Log.w(tag, message);
            Logger.f(logGetAndroidUploadId(), LOG_LEVEL_WARN, tag, message);
        } catch (Throwable e) {

        }
    }

    /**
     * Error messages are dropped only when the level is NONE.
     */
    public static void e(String tag, String message) {
        if (sLogLevel > LOG_LEVEL_ERROR) {
            return;
        }
        try {
            message = getFomartMessage(message);
            Log.e(tag, message);
            Logger.f(logGetAndroidUploadId(), LOG_LEVEL_ERROR, tag, message);
        } catch (Throwable e) {

        }
    }

    public static void e(String tag, String format, Object... args) {
        if (sLogLevel > LOG_LEVEL_ERROR) {
            return;
        }
        try {
            String message = String.format(Locale.US, format, args);
            message = getFomartMessage(message);
            Log.e(tag, message);
            Logger.f(logGetAndroidUploadId(), LOG_LEVEL_ERROR, tag, message);
        } catch (Throwable e) {

        }
    }

    /**
     * If the current thread name is "main", the message "connected" becomes "(main)connected".
     */
    private static String getFomartMessage(String message) {
        StringBuilder builder = new StringBuilder();
        builder.append("(").append(ThreadUtils.getCurThreadName()).append(")").append(message);
        return builder.toString();
    }

}
