package com.qihoo.livecloud.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A plugin whose package, its native library, comes from the plugin store at
 * {@code <store>/<name>/<version>}. The store's address is the system property
 * {@value #STORE_PROPERTY}; with none set nothing downloads.
 */
public abstract class ILiveCloudPluginEx {
    public static final String STORE_PROPERTY = "livecloud.plugin.store";
    private static final String TAG = "LiveCloudPlugin";

    private final String mName;
    private final String mVersion;
    private final String mSoVersion;
    private boolean mDefaultPluginInstalled = false;
    private File mPluginFile;
    private boolean mDownloading = false;
    private boolean mLoaded = false;

    protected ILiveCloudPluginEx(String name, String version, String soVersion, long size) {
        mName = name;
        mVersion = version;
        mSoVersion = soVersion;
    }

    /**
     * true: the plugin ships inside the app, so it counts as installed without a download.
     */
    public synchronized void setDefaultPluginInstalled(boolean installed) {
        mDefaultPluginInstalled = installed;
    }

    public synchronized boolean isPluginInstalled() {
        return mDefaultPluginInstalled || (mPluginFile != null && mPluginFile.isFile());
    }

    /**
     * Downloads the package into the app's plugin folder, off the calling thread, unless it is
     * there already.
     */
    public synchronized void checkInstallOrUpdatePlugin(Context context, Object listener, Object params) {
        if (context == null) {
            return;
        }
        File dir = new File(context.getDir("plugins", Context.MODE_PRIVATE), mName);
        mPluginFile = new File(dir, "lib" + mName + "_" + mSoVersion + ".so");
        final String store = System.getProperty(STORE_PROPERTY);
        if (isPluginInstalled() || mDownloading) {
            return;
        }
        if (TextUtils.isEmpty(store)) {
            Log.w(TAG, "no plugin store set, " + mName + " not downloaded");
            return;
        }
        mDownloading = true;
        final File target = mPluginFile;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(store + "/" + mName + "/" + mVersion, target);
            }
        }, "plugin-" + mName).start();
    }

    private void download(String url, File target) {
        try (InputStream in = new URL(url).openStream()) {
            target.getParentFile().mkdirs();
            File part = new File(target.getPath() + ".part");
            Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Log.i(TAG, mName + " installed from " + url);
        } catch (Exception e) {
            Log.e(TAG, mName + " download failed from " + url, e);
        } finally {
            synchronized (this) {
                mDownloading = false;
            }
        }
    }

    /**
     * Loads the installed package once per process; 0 once it is loaded.
     */
    public synchronized int loadPlugin() {
        if (mLoaded) {
            return 0;
        }
        if (!isPluginInstalled()) {
            return -1;
        }
        if (mPluginFile != null && mPluginFile.isFile()) {
            try {
                System.load(mPluginFile.getAbsolutePath());
            } catch (Throwable e) {
                Log.e(TAG, mName + " load failed", e);
                return -2;
            }
        }
        mLoaded = true;
        return 0;
    }
}
