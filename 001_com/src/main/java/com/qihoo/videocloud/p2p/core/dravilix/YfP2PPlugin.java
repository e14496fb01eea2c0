/*
 * Provides one shared plugin instance, created lazily under a class lock and registered with the
 * base class under the name "yf_p2p".
 */
package com.qihoo.videocloud.p2p.core.dravilix;

import com.qihoo.livecloud.plugin.ILiveCloudPluginEx;

public class YfP2PPlugin extends ILiveCloudPluginEx {
    private static YfP2PPlugin sInstance = null;

    protected YfP2PPlugin() {
        super("yf_p2p", "201712261643", "201712261643", 1589895L);
    }

    public static synchronized YfP2PPlugin getInstance() {
        if (sInstance == null) {
            sInstance = new YfP2PPlugin();
        }

        return sInstance;
    }
}
