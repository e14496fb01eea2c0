package com.qihoo.livecloud.tools;

import android.util.Log;

public class Version {
    /**
     * The common tools' own version.
     */
    public static final String VERSION = "2.0.3.0";

    /**
     * Warns when a module was built against other common tools; never throws.
     */
    public static void check(String moduleVersion) {
        if (!VERSION.equals(moduleVersion)) {
            Log.w("Version", "module version " + moduleVersion + " differs from common tools " + VERSION);
        }
    }
}
