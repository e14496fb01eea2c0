/*
 * Static helpers for the P2P code: loading a native library, and opening and closing a stats
 * session tagged with the P2P module, SDK and native versions and core name.
 */
package com.qihoo.videocloud.p2p.core;

import android.content.Context;

import com.qihoo.livecloud.tools.Stats;
import com.qihoo.videocloud.p2p.P2PServer;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class Util {

	
	/**
	 * With a context, tries SDKUtils.loadLibrary by reflection and falls back to
	 * System.loadLibrary; failures are only printed, never thrown.
	 */
	public static void loadLibrary(Context c, String libName) {
		if (c == null) {
			try {
				System.loadLibrary(libName);
			} catch(Throwable e) {
				e.printStackTrace();
			}
		} else {
			try {
				Class<?> SDKUtilsClazz = Class.forName("com.qihoo.livecloud.tools.SDKUtils");
				Method loadLibraryMethod = SDKUtilsClazz.getMethod("loadLibrary",
						android.content.Context.class, String.class);
				loadLibraryMethod.invoke(null, c, libName);
			} catch (Throwable e) {
				try {
					System.loadLibrary(libName);
				} catch(Throwable e2) {
					e2.printStackTrace();
				}
			}
		}
		
	}
    
    /**
     * Versions and network type are read from P2PServer at call time; close with sessionStop and
     * the same id.
     */
    public static void sessionStart(String session, String cid, String uid, String mfrs) {
    	
    	Map<String,String> moreParams = new HashMap<String,String>();
    	moreParams.put("module", "p2p");
    	moreParams.put("sdk_ver", P2PServer.getVersion());
    	moreParams.put("so_ver", P2PServer.getNativeVersion());
    	moreParams.put("p2p_mfrs", mfrs);
    	
    	Stats.sessionStart(session, uid, cid, P2PServer.getNetworkType(), "", moreParams);
    }
    
    public static void sessionStop(String session) {
    	Stats.sessionStop(session);
    }
}
