/*
 * Returns the name of whichever thread makes the call.
 */
package com.qihoo.livecloud.plugin.base.utils;

public class ThreadUtils {

    public static String getCurThreadName() {
        return Thread.currentThread().getName();
    }
}
