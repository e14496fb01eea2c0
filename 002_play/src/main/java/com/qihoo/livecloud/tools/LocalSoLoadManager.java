package com.qihoo.livecloud.tools;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class LocalSoLoadManager {
    private static final String TAG = "LocalSoLoadManager";
    private static LocalSoLoadManager sInstance;
    private final Set<String> mLoaded = new HashSet<String>();

    public static synchronized LocalSoLoadManager getInstance() {
        if (sInstance == null) {
            sInstance = new LocalSoLoadManager();
        }
        return sInstance;
    }

    /**
     * Loads each library in the order given, once per name per process. A library that fails is
     * logged and the rest still load; this never throws.
     */
    public synchronized void loadSo(String[] libNames) {
        if (libNames == null) {
            return;
        }
        for (String name : libNames) {
            if (name == null || mLoaded.contains(name)) {
                continue;
            }
            try {
                System.loadLibrary(name);
                mLoaded.add(name);
                Log.i(TAG, "loaded " + name);
            } catch (Throwable e) {
                Log.e(TAG, "loading " + name + " failed", e);
            }
        }
    }
}
