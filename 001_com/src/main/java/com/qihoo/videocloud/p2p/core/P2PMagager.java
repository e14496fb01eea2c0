/*
 * Keeps one process-wide P2P setup (cache directory, channel and user ids, cache size, upload
 * flag) plus the cloud-control config that decides whether P2P is used. initialize stores these,
 * draws the random on/off decision, listens for network changes and builds the core. createTask
 * then chooses P2P or plain playback, builds and initializes the core on demand, and pushes any
 * changed settings. It wraps the dispatch in a stats session and hands the result to the caller's
 * callback. Other per-url calls forward to the core, or report ERROR_COMMON_NO_INIT or 0 while no
 * core exists.
 */
package com.qihoo.videocloud.p2p.core;

import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.qihoo.livecloud.network.NetworkStateMonitor;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.Version;
import com.qihoo.videocloud.p2p.CancelTaskCallback;
import com.qihoo.videocloud.p2p.CreateTaskCallback;
import com.qihoo.videocloud.p2p.TaskInfo;
import com.qihoo.videocloud.p2p.config.CloudControlP2P;
import com.qihoo.videocloud.p2p.core.dravilix.YfP2PCore;
import com.qihoo.videocloud.p2p.core.dravilix.YfP2PPlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class P2PMagager implements IP2PServer {
	
	private Map<String, Object> mParams = new HashMap<String, Object>();
	
	/**
	 * Null until a core is built; createTask and clearCache build it on demand, so a failed build
	 * at initialize is retried later.
	 */
	private IP2PCore mCurrentP2P;
	
	/**
	 * -1 means not drawn yet, 0 P2P off, 1 P2P on regardless of forceP2P; written once by
	 * intRandomUseP2P.
	 */
	private int mRandomUseP2P = -1;
	
	private static P2PMagager sInst = null;
	private static final String TAG = "P2PServer";
	private static final String VERSION = "0.0.0.0";
	/**
	 * Caps how many p2p_operators weights are read; with 1, only index 0 can ever be picked.
	 */
	private static final int P2P_MOUDLE_COUNT = 1;
	
	private Context mContext;
	NetworkStateMonitor.NetworkChangeListener mNetworkChangeListener;
	private String mCacheDir;
	private CloudControlP2P mCloudControlP2p = null;
	private String mNetworkType;
	
	private String mCId;
	private String mUId;
	
	private boolean mEnableUpload = false;
	private int mCacheSize = 50;
	/**
	 * Cache size and upload flag wait here until the next createTask pushes them; starting true
	 * makes the first task push the defaults of 50 and upload off.
	 */
	private boolean mParamChanged = true;
    
    public static synchronized P2PMagager getInstance() {
		if (sInst == null) {
			sInst = new P2PMagager();
		}
		return sInst;
	}

	/**
	 * Returns ERROR_OK, ERROR_COMMON_INVLID_PARAM for an empty cacheDir, or -2 when no core could
	 * be built; in the -2 case the settings are still stored.
	 */
	public synchronized int initialize(Context context, String cacheDir, String cid, String uid, Map<String, Object> params) {
		P2PLogger.v(TAG, "initialize cacheDir = " + cacheDir);
		int ret = -1;
		Version.check("2.0.3.0");
        if(TextUtils.isEmpty(cid)) {
            throw new IllegalArgumentException("need channel id");
        }
		if(isInit()) {
			return ERROR_OK;
		}
		if(TextUtils.isEmpty(cacheDir)) {
			P2PLogger.i(TAG, "cacheDir is empty!");
			return ERROR_COMMON_INVLID_PARAM;
		}
		
    	if(context != null) {
    		mContext = context.getApplicationContext();
    	}
    	
    	mCacheDir = cacheDir;
    	
    	if (!TextUtils.isEmpty(cid)) {
    		mCId = cid;
    	} else {
    		mCId = "";
    	}
    	
    	if (!TextUtils.isEmpty(uid)) {
    		mUId = uid;
    	} else {
    		mUId = "";
    	}
    	
    	if (params != null) {
    		mParams.putAll(params);
    	}
    	
    	// When this yields null, the random draw is skipped and createP2PCore returns null, so
    	// initialize ends with -2.
    	mCloudControlP2p = CloudControlP2P.fromJsonStr(CloudControlManager.getInstance().getConfigJson());
    	
    	// Must follow the config parse, since the draw reads mCloudControlP2p.
    	intRandomUseP2P();
    	
    	// One listener per manager, so that destroy unregisters every registration.
    	if (null == mNetworkChangeListener) {
    		mNetworkChangeListener = new NetworkStateMonitor.NetworkChangeListener() {

				@Override
				public void onNetworkChange(NetworkInfo networkInfo, String type) {
					P2PLogger.d(TAG, "P2PMagager onNetworkChange type= " + type);
					mNetworkType = type;
				}
			};
    	}
    	
    	if (null != mContext) {
    		 NetworkStateMonitor.getInstance().registerNetworkChangeListener(mContext, mNetworkChangeListener);
    	}
        
        // The core is created here but initialized only on first use by createTask or clearCache.
        mCurrentP2P = createP2PCore();

        if (mCurrentP2P == null) {
        	ret = -2;
        } else {
        	ret = ERROR_OK;
        }
        
        return ret;
	}

	/**
	 * Dropping the core makes isInit false and lets the next createTask build a fresh one; the
	 * listener object is kept for reuse.
	 */
	public synchronized void destroy() {
		if(null != mCurrentP2P) {
			mCurrentP2P.destroy();
			mCurrentP2P = null;
		}
		if (null != mContext && null != mNetworkChangeListener) {
			NetworkStateMonitor.getInstance().unRegisterNetworkChangeListener(mContext, mNetworkChangeListener);
		}
	}
	
	public synchronized boolean isInit() {
		
		return (null != mCurrentP2P);
	}
	
	/**
	 * Only records the value for the next createTask: changing 50 to 100 sets mParamChanged,
	 * passing 50 again does not.
	 */
	public int setCacheSize(int cacheSize) {
		if(cacheSize <= 0) {
			return ERROR_COMMON_INVLID_PARAM;
		}
		if (mCacheSize != cacheSize) {
			mCacheSize = cacheSize;
			mParamChanged = true;
		}
		return ERROR_OK;
	}
	
	public int clearCache() {
		
		if(null == mCurrentP2P) {
			mCurrentP2P = createP2PCore();
		}
		
		if(null != mCurrentP2P) {
			if(!mCurrentP2P.isInit()) {
				mCurrentP2P.initialize(mContext, mCacheDir);
			}
			return mCurrentP2P.clearCache();
		}
		
		return ERROR_COMMON_NO_INIT;
	}
	
	/**
	 * A changed value marks mParamChanged so the next createTask resends it after the core is
	 * initialized; the direct forward gets the core's own error while it is uninitialized.
	 */
	public int enableUpload(boolean enablUpload) {
		if (mEnableUpload != enablUpload) {
			mEnableUpload = enablUpload;
			mParamChanged = true;
		}
		if(null != mCurrentP2P) {
			return mCurrentP2P.enableUpload(enablUpload);
		}
		
		return ERROR_OK;
	}
	
	/**
	 * The callback receives (code, url, source). A draw of 1 means P2P even without forceP2P;
	 * otherwise forceP2P holds unless use_p2p is 0. Without P2P the caller gets ERROR_OK and its
	 * own url.
	 */
	public void createTask(String url,  boolean forceP2P, CreateTaskCallback callback) {
		P2PLogger.v(TAG, "P2PMagager createTask origin url = " + url + " forceP2P  = " + forceP2P);
		if(TextUtils.isEmpty(url)) {
			P2PLogger.i(TAG, "P2PMagager url is empty, return");
			if(null != callback) {
				callback.onCallback(ERROR_COMMON_INVLID_PARAM, url, "common");
			}
			return;
		}
		
		try {
			boolean useP2p = (mRandomUseP2P == 1);
			if(!useP2p) {
				useP2p = isCanUseP2P(forceP2P);
			}
			
			if(useP2p) {
				if(null == mCurrentP2P) {
					mCurrentP2P = createP2PCore();
				}
				
				if(null != mCurrentP2P) {
					// Per-dispatch id: MD5 of the current time plus a random int.
					String session = MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt()));
					Util.sessionStart(session, mCId, mUId, mCurrentP2P.getName());
					
					if(!mCurrentP2P.isInit()) {
						mCurrentP2P.initialize(mContext, mCacheDir);
					}
					
					// Sent after the core's initialize, since its setters return
					// ERROR_COMMON_NO_INIT before that; results are not checked and the flag is
					// cleared regardless.
					if (mParamChanged) {
						mCurrentP2P.setCacheSize(mCacheSize);
						mCurrentP2P.enableUpload(mEnableUpload);
						P2PLogger.v(TAG, "P2PMagager p2pCore set param mCacheSize = " + mCacheSize, " mEnableUpload = " + mEnableUpload);
						mParamChanged = false;
					}
					
					// The dravilix core runs the task on an AsyncTask, so this returns early and the
					// stats session spans only the dispatch.
					mCurrentP2P.createTask(url, callback);
					
					Util.sessionStop(session);
				} else if (null != callback) {
					callback.onCallback(ERROR_UNKNOW, url, "common");
				} 
			} else {
				if(null != callback) {
					callback.onCallback(ERROR_OK, url, "common");
				}
			}
		} catch(Throwable e) {
			if(null != callback) {
				callback.onCallback(ERROR_EXCEPTION, url, "common");
			} 
		}
	}
	
	public void cancelTask(String url, CancelTaskCallback callback) {
		if(null != mCurrentP2P) {
			mCurrentP2P.cancelTask(url, callback);
		} else if(null != callback) {
			callback.onCallback(ERROR_COMMON_NO_INIT, "common");
		}
	}

	public int setVideoDuration(String url, int duration) {
		if(null != mCurrentP2P) {
			return mCurrentP2P.setVideoDuration(url, duration);
		}
		return ERROR_COMMON_NO_INIT;
	}
	
	public int getTaskInfo(String url, TaskInfo taskInfo) {
		if(null != mCurrentP2P) {
			return mCurrentP2P.getTaskInfo(url, taskInfo);
		}
		return ERROR_COMMON_NO_INIT;
	}
	
	public long getContinuousCacheSizeFromPos(String url, long pos) {
		if(null != mCurrentP2P) {
			return mCurrentP2P.getContinuousCacheSizeFromPos(url, pos);
		}
		return 0;
	}
	
	/**
	 * Decided once per instance. rand is 0..99 and P2P is on when rand < p2p_rate. With p2p_rate
	 * 30, 30 of 100 draws enable it; 0 never does and 100 or more always does.
	 */
	private void intRandomUseP2P() {
		if(mRandomUseP2P != -1) {
			return;
		}
		
		if(null == mCloudControlP2p) {
			return;
		}
		
		int rand = (int)(Math.random() * 100);
		
		if(0 == mCloudControlP2p.use_p2p) {
			P2PLogger.i(TAG, "P2PMagager CloudControlP2p use_p2p == 0, return");
			mRandomUseP2P = 0;
		} else {
			if(rand >= mCloudControlP2p.p2p_rate) {
				P2PLogger.i(TAG, "P2PMagager rand >= CloudControlP2p p2p_rate, return rand = " + rand);
				mRandomUseP2P = 0;
			} else {
				mRandomUseP2P = 1;
			}
		}
	}
	
	/**
	 * Reached only when the draw did not enable P2P; use_p2p of 0 vetoes even a forced request.
	 */
	private boolean isCanUseP2P(boolean forceP2P) {
		if(0 == mCloudControlP2p.use_p2p) {
			return false;
		}
		
		return forceP2P;
	}
	
	/**
	 * Returns null when there is no config, no weight is picked, or the plugin is missing or fails
	 * to load.
	 */
	private IP2PCore createP2PCore() {
		
		if(null == mCloudControlP2p) {
			return null;
		}
		
		int rand = (int)(Math.random() * 100);
		
		int scheeduleIndex = -1;
		
		// p2p_operators holds ":"-separated weights; pick a core index by weighted random
		String p2p_operators = mCloudControlP2p.p2p_operators;
		
		if(!TextUtils.isEmpty(p2p_operators)) {
			String array[] = p2p_operators.split(":");
			int length = Math.min(array.length, P2P_MOUDLE_COUNT);
			int allValue = 0;
			for(int i = 0; i < length; i++) {
				allValue += Integer.valueOf(array[i].trim());
			}
			
			int baseValue = 0;
			if(allValue > 0) {
				for(int i = 0; i < length; i++) {
					baseValue += Integer.valueOf(array[i].trim());
					// Each index owns a running share of 0..99. For "3:1" only "3" is read, so
					// allValue is 3, the threshold is 3*100/3 = 100 and index 0 wins for every
					// rand; "0" gives allValue 0 and no index.
					if(rand < (baseValue * 100 / allValue)) {
						scheeduleIndex = i;
						break;
					}
				}
			}
		}
		
		IP2PCore pCore = null;
		if(0 == scheeduleIndex) {
			YfP2PPlugin p2pPlugin = YfP2PPlugin.getInstance();
			p2pPlugin.setDefaultPluginInstalled(false);
			
			// Starts the plugin install or update and returns null; a later createTask or
			// clearCache tries again.
			if(!p2pPlugin.isPluginInstalled()) {
				p2pPlugin.checkInstallOrUpdatePlugin(mContext, null, null);
				P2PLogger.i(TAG, "P2PMagager YfP2PPlugin begin download");
				return pCore;
			}
			
			int result = p2pPlugin.loadPlugin();
			if(0 != result) {
				P2PLogger.i(TAG, "P2PMagager YfP2PPlugin loadPlugin faild");
				return pCore;
			}
			
			try {
				pCore = new YfP2PCore();
			} catch (Throwable e) {
				e.printStackTrace();
				P2PLogger.i(TAG, "P2PMagager new YfP2PCore faild");
			}
		}
		return pCore;
	}
	
	public String getVersion() {
		return VERSION;
	}
	
	public String getNativeVersion() {
		if (null != mCurrentP2P) {
			return mCurrentP2P.getVersion();
		}
		return VERSION;
	}
	
	public String getNetworkType() {
		return mNetworkType;
	}
}
