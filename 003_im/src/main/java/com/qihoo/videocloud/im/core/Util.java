/*
 * Loads a native library by name; with a Context it first tries a loadLibrary(Context, String)
 * method found by reflection, otherwise or on any failure it uses System.loadLibrary.
 */
package com.qihoo.videocloud.im.core;

import android.content.Context;

import java.lang.reflect.Method;

public class Util {

    public static void loadLibrary(Context context, String soName) {
        if (context == null) {
            try {
                System.loadLibrary(soName);
            } catch (Throwable e1) {
                // Load failures are only printed, never rethrown, so the caller gets no signal
                // that the library is absent.
                e1.printStackTrace();
            }
        } else {
            try {
                // Class lookup, method lookup and invocation share one try, so any of them failing
                // falls back to System.loadLibrary.
                Class SDKUtilsClazz = Class.forName("com.qihoo.livecloud.tools.SDKUtils");
                Method loadLibraryMethod = SDKUtilsClazz.getMethod("loadLibrary", Context.class, String.class);
                loadLibraryMethod.invoke(null, context, soName);
                return;
            } catch (Throwable e) {
                try {
                    System.loadLibrary(soName);
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
