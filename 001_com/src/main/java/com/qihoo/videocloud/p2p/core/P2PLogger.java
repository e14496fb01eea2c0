/*
 * Level-filtered logging that writes each accepted message twice: to Android's Log and, through
 * Logger.f, to a log channel whose id is created once and then cached. One static threshold,
 * sLogLevel, governs every call. A message passes only when its level is at or above the
 * threshold, so the default ERROR lets only e through and NONE silences everything. Each output
 * call sits in a catch-all, so a logging failure never reaches the caller.
 */
package com.qihoo.videocloud.p2p.core;

import android.util.Log;

import com.qihoo.livecloud.tools.LogEntry;
import com.qihoo.livecloud.tools.Logger;

import java.util.Locale;

public class P2PLogger {
    public static int LOG_LEVEL_TRACE = 0;
    public static int LOG_LEVEL_DEBUG = 1;
    public static int LOG_LEVEL_INFO = 2;
    public static int LOG_LEVEL_WARN = 3;
    public static int LOG_LEVEL_ERROR = 4;
    public static int LOG_LEVEL_NONE = 5;

    private static int sLogLevel = LOG_LEVEL_ERROR;

    /**
     * -1 means no channel exists yet. Any negative value, including a negative result from
     * createLogger, makes the next logged message try createLogger again.
     */
    private static int sLogUploadId = -1;
    private static int logGetAndroidUploadId() {
        if(sLogUploadId < 0) {
            sLogUploadId = LogEntry.createLogger("android_p2p");
        }

        return sLogUploadId;
    }

    /**
     * Example: setLogLevel(2) makes v and d return early, while i, w and e still write. Values
     * such as -1 or 6 are ignored.
     */
    public static void setLogLevel(int logLevel) {
        if (logLevel < LOG_LEVEL_TRACE || logLevel > LOG_LEVEL_NONE) {
            return;
        }
        sLogLevel = logLevel;
    }



    public static void v(String tag, String msg) {
        if (sLogLevel > LOG_LEVEL_TRACE) {
            return;
        }
        try {
            Log.v(tag, msg);
            Logger.f(logGetAndroidUploadId(), LOG_LEVEL_TRACE, tag, msg);
        } catch (Throwable t) {
        }
    }

    public static void v(String tag, String format, Object... args) {
        if (sLogLevel > LOG_LEVEL_TRACE) {
            return;
        }
        // The format variants use Locale.US to build the text for Log, but pass the raw format and
        // args to Logger.f. A format/args mismatch throws from String.format, is swallowed, and
        // skips the Logger.f call as well.
        try {
            Log.v(tag, String.format(Locale.US, format, args));
            Logger.f(logGetAndroidUploadId(), LOG_LEVEL_TRACE, tag, format, args);
        } catch (Throwable t) {
        }
    }

    public static void d(String tag, String msg) {
        if (sLogLevel > LOG_LEVEL_DEBUG) {
            return;
        }
        try {
            Log.d(tag, msg);
            Logger.f(logGetAndroidUploadId(), LOG_LEVEL_DEBUG, tag, msg);
        } catch (Throwable t) {
        }
    }

    public static void d(String tag, String format, Object... args) {
        if (sLogLevel > LOG_LEVEL_DEBUG) {
            return;
        }
        try {
            Log.d(tag, String.format(Locale.US, format, args));
            Logger.f(logGetAndroidUploadId(), LOG_LEVEL_DEBUG, tag, format, args);
        } catch (Throwable t) {
        }
    }

    public static void i(String tag, String msg) {
        if (sLogLevel > LOG_LEVEL_INFO) {
            return;
        }
        try {
            // Unlike the other plain-message variants, this one writes through Logger.i instead of
            // Log.i.
            Logger.i(tag, msg);
            Logger.f(logGetAndroidUploadId(), LOG_LEVEL_INFO, tag, msg);
        } catch (Throwable t) {
        }
    }

    public static void i(String tag, String format, Object... args) {
        if (sLogLevel > LOG_LEVEL_INFO) {
            return;
        }
        try {
            Log.i(tag, String.format(Locale.US, format, args));
            Logger.f(logGetAndroidUploadId(), LOG_LEVEL_INFO, tag, format, args);
        } catch (Throwable t) {
        }
    }

    public static void w(String tag, String msg) {
        if (sLogLevel > LOG_LEVEL_WARN) {
            return;
        }
        try {
            Log.w(tag, msg);
            Logger.f(logGetAndroidUploadId(), LOG_LEVEL_WARN, tag, msg);
        } catch (Throwable t) {
        }
    }

    public static void w(String tag, String format, Object... args) {
        if (sLogLevel > LOG_LEVEL_WARN) {
            return;
        }
        try {
            Log.w(tag, String.format(Locale.US, format, args));
            Logger.f(logGetAndroidUploadId(), LOG_LEVEL_WARN, tag, format, args);
        } catch (Throwable t) {
        }
    }

    public static void e(String tag, String msg) {
        if (sLogLevel > LOG_LEVEL_ERROR) {
            return;
        }
        try {
            Log.e(tag, msg);
            Logger.f(logGetAndroidUploadId(), LOG_LEVEL_ERROR, tag, msg);
        } catch (Throwable t) {
        }
    }

    public static void e(String tag, String format, Object... args) {
        if (sLogLevel > LOG_LEVEL_ERROR) {
            // At the default threshold only this level is written. LOG_LEVEL_NONE (5) is the sole
            // setting that mutes it.
            return;
        }
        try {
            Log.e(tag, String.format(Locale.US, format, args));
            Logger.f(logGetAndroidUploadId(), LOG_LEVEL_ERROR, tag, format, args);
        } catch (Throwable t) {
        }
    }

}
