package com.qihoo.livecloud.tools;

/**
 * Holds the cloud-control JSON that the app hands in; null until then.
 */
public class CloudControlManager {
    private static final CloudControlManager sInstance = new CloudControlManager();
    private volatile String mConfigJson;

    public static CloudControlManager getInstance() {
        return sInstance;
    }

    public void setConfigJson(String configJson) {
        mConfigJson = configJson;
    }

    public String getConfigJson() {
        return mConfigJson;
    }
}
