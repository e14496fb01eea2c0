package com.qihoo.livecloud.tools;

import android.util.Log;

import java.util.Locale;

public class Logger {
    private static final String[] LEVELS = {"T", "D", "I", "W", "E"};

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Adds one line, "time level/tag: message", to the recent lines of the log with this id.
     */
    public static void f(int logId, int level, String tag, String msg) {
        String name = level >= 0 && level < LEVELS.length ? LEVELS[level] : String.valueOf(level);
        LogEntry.append(logId, System.currentTimeMillis() + " " + name + "/" + tag + ": " + msg);
    }

    public static void f(int logId, int level, String tag, String format, Object... args) {
        f(logId, level, tag, String.format(Locale.US, format, args));
    }
}
