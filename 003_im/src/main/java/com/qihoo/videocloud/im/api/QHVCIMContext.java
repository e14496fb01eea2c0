package com.qihoo.videocloud.im.api;

/**
 * The app's key and secret at the IM vendor, and the vendor's name ("rongcloud").
 */
public class QHVCIMContext {
    private final String appKey;
    private final String appSecret;
    private final String vendor;

    public QHVCIMContext(String appKey, String appSecret, String vendor) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.vendor = vendor;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getVendor() {
        return vendor;
    }
}
