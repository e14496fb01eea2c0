package com.qihoo.livecloud.utils;

import android.util.Log;

public class PlayerLogger {

    /**
     * Writes to logcat; a logging failure never reaches the caller.
     */
    public static void i(String tag, String msg) {
        try {
            Log.i(tag, msg);
        } catch (Throwable t) {
        }
    }
}
