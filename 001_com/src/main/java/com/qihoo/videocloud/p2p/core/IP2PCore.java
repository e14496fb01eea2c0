/*
 * The contract for one P2P backend: setup with a cache directory, teardown, cache and upload
 * settings, per-URL tasks and queries, and name and version lookups. Task calls are keyed by the
 * origin URL. createTask and cancelTask return nothing and take callbacks instead.
 */
package com.qihoo.videocloud.p2p.core;

import android.content.Context;

import com.qihoo.videocloud.p2p.CancelTaskCallback;
import com.qihoo.videocloud.p2p.CreateTaskCallback;
import com.qihoo.videocloud.p2p.TaskInfo;

public interface IP2PCore {
    int initialize(Context context, String cacheDir);
    boolean isInit();
    void destroy();
    int setCacheSize(int cacheSize);
    int clearCache();
    int enableUpload(boolean enablUpload);
    void createTask(String originURL, CreateTaskCallback callback);
    void cancelTask(String originURL, CancelTaskCallback callback);
    int setVideoDuration(String originURL, int duration);
    int getTaskInfo(String originURL, TaskInfo info);
    long getContinuousCacheSizeFromPos(String originURL, long pos);

    String getName();
    String getVersion();
}
