/*
 * Adapts the Yfnet native P2P library to IP2PCore. initialize prepares the cache directory and a
 * sibling P2PConfig directory, loads the library and calls JInit with a callback; until that
 * succeeds, task and cache calls report ERROR_COMMON_NO_INIT or 0. createTask creates and runs a
 * native task on an AsyncTask, records the url's hash and hands the caller a local proxy url.
 * cancelTask, setVideoDuration, getTaskInfo and getContinuousCacheSizeFromPos find the task
 * through that url-to-hash map. The native callback marks finished hashes for getTaskInfo, and
 * getRet turns native codes into IP2PServer errors.
 */
package com.qihoo.videocloud.p2p.core.dravilix;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.videocloud.p2p.CancelTaskCallback;
import com.qihoo.videocloud.p2p.CreateTaskCallback;
import com.qihoo.videocloud.p2p.TaskInfo;
import com.qihoo.videocloud.p2p.core.IP2PCore;
import com.qihoo.videocloud.p2p.core.IP2PServer;
import com.qihoo.videocloud.p2p.core.P2PLogger;
import com.qihoo.videocloud.p2p.core.Util;
import com.dravilix.net.IYfCallBack;
import com.dravilix.net.YFTaskInfo;
import com.dravilix.net.Yfnet;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;

public class YfP2PCore implements IP2PCore, IP2PServer {
    private static final String TAG = "P2PServer";
    /**
     * Passed to JInit as its token argument.
     */
    public final static String TOKEN = "YOUR_DRAVILIX_TOKEN";
    public static final String SO_NAME = "yfnet_360";
    public static final String SO_VER = "201712261643";

    /**
     * Set only when JInit reports success; guards the native calls and is cleared by destroy.
     */
    private boolean mInit = false;
    private Context mContext = null;
    private final Yfnet mYfp2p = new Yfnet();

    /**
     * Url to native hash, filled by each successful JCreateTask; a repeated url overwrites its
     * entry. Both collections are touched only through the synchronized helpers below.
     */
    private HashMap<String, String> mHashMap = new HashMap<String, String>();
    private HashSet<String> mCacheFinshSet = new HashSet<String>();

    /**
     * Invoked by the native library; saveFinishCache is synchronized, so the set stays consistent
     * with the other helpers.
     */
    private IYfCallBack mCallback = new IYfCallBack() {

        // type: 0, 缓存完成, value值为hash

        @Override
        public void CallBack(int type, String value) {

            P2PLogger.v(TAG, "dravilix IYfCallBack type = " + type + "value = " + value);
            // Other callback types are only logged.
            if (type == IYfCallBack.CALLBACK_ID_TASK_FINISHED) {
                saveFinishCache(value);
            }
        }
    };

    @Override
    public synchronized int initialize(Context context, String cacheDir) {
        P2PLogger.v(TAG, "dravilix initialize cacheDir = " + cacheDir);
        int ret = -1;
        if (mInit) {
            return ERROR_OK;
        }

        if (TextUtils.isEmpty(cacheDir)) {
            P2PLogger.e(TAG, "dravilix cacheDir is empty!");
            return ERROR_COMMON_INVLID_PARAM;
        }

        File cacheFile = new File(cacheDir);

        // The mkdirs result is not relied on; existence is checked again and a still-missing
        // directory gives ERROR_COMMON_ACCESS_DENIED.
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
            if (!cacheFile.exists()) {
                return ERROR_COMMON_ACCESS_DENIED;
            }
        }

        // An existing but unreadable or unwritable directory is rejected before any native call.
        if (!cacheFile.canRead() || !cacheFile.canWrite()) {
            return ERROR_COMMON_ACCESS_DENIED;
        }

        // Native config sits beside the cache: for cacheDir a/b/cache this is a/b/P2PConfig.
        File pFile = new File(cacheFile.getParentFile(), "P2PConfig");
        if (!pFile.exists()) {
            pFile.mkdirs();
            if (!pFile.exists()) {
                return ERROR_COMMON_ACCESS_DENIED;
            }
        }

        // context must be non-null here; only the application context is kept.
        mContext = context.getApplicationContext();
        // The library is loaded before the Yfnet calls below.
        Util.loadLibrary(mContext, SO_NAME);
        Yfnet.JSetAppContext(mContext);

        ret = mYfp2p.JInit(pFile.getAbsolutePath(), cacheDir, TOKEN, mCallback);

        P2PLogger.v(TAG, "dravilix JInit ret = " + ret);

        if (isYfOk(ret)) {
            P2PLogger.v(TAG, "dravilix initialize ok ");
            mInit = true;
        }

        ret = getRet(ret);

        return ret;
    }

    @Override
    public boolean isInit() {
        return mInit;
    }

    @Override
    public synchronized void destroy() {
        if (!mInit) {
            return;
        }

        clearHashByUrl();
        clearFinishCache();
        int ret = mYfp2p.JClear();

        P2PLogger.v(TAG, "dravilix JClear ret = " + ret);

        mContext = null;
        mInit = false;
    }

    @Override
    public int setCacheSize(int cacheSize) {
        if (!mInit) {
            return ERROR_COMMON_NO_INIT;
        }

        if (cacheSize <= 0) {
            return ERROR_COMMON_INVLID_PARAM;
        }

        // Calls SetSpaceCanUse through reflection after making it accessible; any lookup, access
        // or cast failure ends in ERROR_UNKNOW, otherwise the native code goes through getRet.
        try {
            Method SetSpaceCanUse = mYfp2p.getClass()
                    .getDeclaredMethod("SetSpaceCanUse", int.class);
            if (null == SetSpaceCanUse) {
                return ERROR_UNKNOW;
            }

            SetSpaceCanUse.setAccessible(true);

            // A null receiver works only because the method is static.
            int ret = (Integer) SetSpaceCanUse.invoke(null, cacheSize);

            P2PLogger.v(TAG, "dravilix SetSpaceCanUse cacheSize = " + cacheSize + " ret = " + ret);

            ret = getRet(ret);

            return ret;

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return ERROR_UNKNOW;
    }

    @Override
    public int clearCache() {
        if (!mInit) {
            return ERROR_COMMON_NO_INIT;
        }

        int ret = mYfp2p.JCleanCache();

        P2PLogger.v(TAG, "dravilix JCleanCache ret = " + ret);

        ret = getRet(ret);

        return ret;
    }

    @Override
    public int enableUpload(boolean enablUpload) {
        if (!mInit) {
            return ERROR_COMMON_NO_INIT;
        }

        int ret = mYfp2p.JEnableUpload(enablUpload);

        P2PLogger.v(TAG, "dravilix JEnableUpload enablUpload = " + enablUpload + " ret = " + ret);

        ret = getRet(ret);

        return ret;
    }

    @Override
    public void createTask(final String url, CreateTaskCallback callback) {
        P2PLogger.v(TAG, "dravilix getPlayUrl origin url = " + url);

        new AsyncCreateTask(callback).execute(url);
    }

    private class AsyncCreateTask extends AsyncTask<String, Integer, Integer> {
        /**
         * Starts as the raw url and is replaced only by a non-empty proxy url after JRunTask
         * succeeds, so any failure hands the caller its original url.
         */
        private String p2pUrl;
        private String rawUrl;

        private CreateTaskCallback callback;

        public AsyncCreateTask(CreateTaskCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(String... params) {
            int ret = -1;

            rawUrl = params[0];
            p2pUrl = rawUrl;

            // Held with the core's lock, so destroy never runs between the init check, the native
            // calls and saving the hash.
            synchronized (YfP2PCore.this) {
                if (!mInit) {
                    P2PLogger.i(TAG, "dravilix not init, return");
                    return ERROR_COMMON_NO_INIT;
                }

                if (TextUtils.isEmpty(rawUrl)) {
                    P2PLogger.i(TAG, "dravilix url is empty, return");
                    return ERROR_COMMON_INVLID_PARAM;
                }

                // JCreateTask 成功后, hashArray[0] 为该视频hash,
                // proxyUrlArray[0] 为用于播放的本地url

                String hashArray[] = new String[1];
                String proxyUrlArray[] = new String[1];
                ret = mYfp2p.JCreateTask(rawUrl, hashArray, proxyUrlArray);

                P2PLogger.v(TAG, "dravilix JCreateTask ret = " + ret);

                if (isYfOk(ret)) {
                    // Saved before JRunTask, so the url stays mapped even if running fails and
                    // later cancel or info calls still find it.
                    saveHashByUrl(rawUrl, hashArray[0]);
                    ret = mYfp2p.JRunTask(hashArray[0]);
                    P2PLogger.v(TAG, "dravilix RunTask ret = " + ret);
                    if (isYfOk(ret)) {
                        // Both success codes map to ERROR_OK.
                        ret = getRet(ret);
                        if (!TextUtils.isEmpty(proxyUrlArray[0])) {
                            p2pUrl = proxyUrlArray[0];
                        }
                    } else {
                        ret = getRet(ret);
                    }
                } else {
                    ret = getRet(ret);
                }

                return ret;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            if (null != callback) {
                callback.onCallback(ERROR_OK, p2pUrl, "dravilix");
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if (null != callback) {
                callback.onCallback(result, p2pUrl, "dravilix");
            }
        }
    }

    @Override
    public void cancelTask(final String url, CancelTaskCallback callback) {
        if (!mInit) {
            if (null != callback) {
                callback.onCallback(ERROR_COMMON_NO_INIT, "dravilix");
            }
            return;
        }

        String hash = getHashByUrl(url);
        P2PLogger.v(TAG, "dravilix cancelTask hash = " + hash + " url = " + url);
        if (TextUtils.isEmpty(hash)) {
            if (null != callback) {
                callback.onCallback(ERROR_COMMON_NO_URL_FIND, "dravilix");
            }
            return;
        }

        int ret = mYfp2p.JPauseTask(hash);

        if (null != callback) {
            // Drops the finished mark so getTaskInfo stops reporting cacheFinish for this hash.
            removeFinishCache(hash);
            callback.onCallback(getRet(ret), "dravilix");
        }

        P2PLogger.v(TAG, "dravilix JPauseTask ret = " + ret);
    }

    @Override
    public int setVideoDuration(final String url, int duration) {
        if (!mInit) {
            return ERROR_COMMON_NO_INIT;
        }

        String hash = getHashByUrl(url);
        P2PLogger.v(TAG, "dravilix getFileCachedSize hash = " + hash + " url = " + url);
        if (TextUtils.isEmpty(hash)) {
            return ERROR_COMMON_NO_URL_FIND;
        }

        int ret = mYfp2p.JSetVideoDuration(hash, duration);

        P2PLogger.v(TAG, "dravilix JSetVideoDuration ret = " + ret);

        ret = getRet(ret);

        return ret;
    }

    @Override
    public int getTaskInfo(final String url, TaskInfo taskInfo) {
        if (!mInit) {
            return ERROR_COMMON_NO_INIT;
        }
        String hash = getHashByUrl(url);
        if (TextUtils.isEmpty(hash)) {
            return ERROR_COMMON_NO_URL_FIND;
        }

        // JGetTaskInfo fills this one-element array.
        YFTaskInfo[] ytaskInfo = new YFTaskInfo[1];
        ytaskInfo[0] = new YFTaskInfo();
        int ret = mYfp2p.JGetTaskInfo(hash, ytaskInfo);
        if (isYfOk(ret) && null != taskInfo) {
            taskInfo.downSpeed = ytaskInfo[0].downSpeed;
            taskInfo.p2pDownSpeed = ytaskInfo[0].p2pDownSpeed;
            taskInfo.cdnDownSpeed = ytaskInfo[0].cdnDownSpeed;
            taskInfo.p2pDownSize = ytaskInfo[0].p2pDownSize;
            taskInfo.cdnDownSize = ytaskInfo[0].cdnDownSize;
            taskInfo.cachedSize = ytaskInfo[0].continuousCacheSize;
            taskInfo.totalSize = ytaskInfo[0].totalSize;

            // Completion comes from the callback's finished set, not from the native info.
            boolean cacheFinish = isCacheFinish(hash);
            if (taskInfo.cacheFinish != cacheFinish) {
                taskInfo.cacheFinish = cacheFinish;
            }
        }

        ret = getRet(ret);

        return ret;
    }

    @Override
    public long getContinuousCacheSizeFromPos(String url, long pos) {
        if (!mInit) {
            return 0;
        }

        long size = 0;

        String hash = getHashByUrl(url);
        if (TextUtils.isEmpty(hash)) {
            return 0;
        }
        size = mYfp2p.JGetContinuousCacheSizeFromPos(hash, pos);

        P2PLogger.v(TAG, "dravilix JGetContinuousCacheSizeFromPos ret = " + size);

        return size;
    }

    /**
     * E_NET_TASK_FINISH counts as success alongside E_NET_OK.
     */
    private static boolean isYfOk(int ret) {
        if ((Yfnet.E_NET_OK == ret) || (Yfnet.E_NET_TASK_FINISH == ret)) {
            return true;
        }

        return false;
    }

    /**
     * Returns "" rather than null for an unmapped url or an empty stored hash, so callers test
     * with TextUtils.isEmpty.
     */
    private synchronized String getHashByUrl(String url) {
        String hash = mHashMap.get(url);
        if (!TextUtils.isEmpty(hash)) {
            return hash;
        }
        return "";
    }

    private synchronized void saveHashByUrl(String url, String hash) {
        mHashMap.put(url, hash);
    }

    private synchronized void clearHashByUrl() {
        mHashMap.clear();
    }

    private synchronized boolean isCacheFinish(String hash) {
        return mCacheFinshSet.contains(hash);
    }

    private synchronized void saveFinishCache(String hash) {
        mCacheFinshSet.add(hash);
    }

    private synchronized void removeFinishCache(String hash) {
        mCacheFinshSet.remove(hash);
    }

    private synchronized void clearFinishCache() {
        mCacheFinshSet.clear();
    }

    /**
     * The whitelist and two auth failures all become ERROR_AUTH_FAIL, and any unlisted code
     * becomes ERROR_UNKNOW; for example E_NET_AUTH_DOING from JInit gives ERROR_AUTH_DOING.
     */
    private int getRet(int ret) {
        switch (ret) {
            case Yfnet.E_NET_DOMAIN_NOT_IN_WHITELIST:
            case Yfnet.E_NET_AUTH_EXCEED_CLIENT_NUM:
            case Yfnet.E_NET_AUTH_FAIL:
                ret = ERROR_AUTH_FAIL;
                break;
            case Yfnet.E_NET_AUTH_DOING:
                ret = ERROR_AUTH_DOING;
                break;
            case Yfnet.E_NET_BIND_LOCAL_HTTP_PORT_FAIL:
                ret = ERROR_BIND_LOCAL_HTTP_PORT_FAIL;
                break;
            case Yfnet.E_NET_NO_INIT:
                ret = ERROR_NO_INIT;
                break;
            case Yfnet.E_NET_PATH_NOT_ACCESS:
                ret = ERROR_ACCESS_DENIED;
                break;
            case Yfnet.E_NET_NO_TASK_BY_HASH:
                ret = ERROR_NO_TASK_BY_HASH;
                break;
            case Yfnet.E_NET_CREATE_TASK_FAILED:
                ret = ERROR_CREATE_TASK_FAILED;
                break;
            case Yfnet.E_NET_DISK_NOT_ENOUGH:
                ret = ERROR_DISK_NOT_ENOUGH;
                break;
            case Yfnet.E_NET_ERROR_PARA:
                ret = ERROR_INVLID_PARAM;
                break;
            case Yfnet.E_NET_FALSE:
                ret = ERROR_UNKNOW;
                break;
            case Yfnet.E_NET_OK:
            case Yfnet.E_NET_TASK_FINISH:
                ret = ERROR_OK;
                break;
            default:
                ret = ERROR_UNKNOW;
                break;
        }

        return ret;
    }

    @Override
    public String getName() {
        return "dravilix";
    }

    @Override
    public String getVersion() {
        return SO_VER;
    }

}
