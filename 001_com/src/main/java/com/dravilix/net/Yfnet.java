/*
 * Wraps a native P2P download engine: JInit hands the native side this object and the name
 * "CallBackFunction", and the engine reports events through that method. Callback id 4 supplies
 * the local HTTP proxy port, which is stored and later used to build playback URLs. Tasks and the
 * live channel are each addressed by a 40-character hash that the native side writes into a
 * 41-byte buffer. JInit should run first, and the port should be reported before JCreateTask or
 * JCreateChannel, or the URLs will carry port 0.
 */
package com.dravilix.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * 1. JAVA function name prefix with J
 * 2. Support for Multiple Task Downloads, each task addressed by its hash
 */

public class Yfnet {
	public static final int E_NET_OK 					= 0;
	public static final int E_NET_TASK_FINISH			= 1;

	public static final int E_NET_FALSE					= (-1);

	public static final int E_NET_ERROR_PARA 			= (-5);			//para error

	public static final int E_NET_DISK_NOT_ENOUGH		= (-9);			//not sufficient disk space
	public static final int E_NET_CREATE_TASK_FAILED    = (-10); 		//create download task failed
	public static final int E_NET_NO_TASK_BY_HASH       = (-12); 		//cannot find the task corresponding to hash
	
	public static final int E_NET_PATH_NOT_ACCESS       = (-13); 		//p2p cache path cannot be access	
	public static final int E_NET_NO_INIT               = (-14); 	 	//p2p has no init
	
	public static final int E_NET_BIND_LOCAL_HTTP_PORT_FAIL = (-17); 	//Bind local http port failed
	
	public static final int E_NET_AUTH_DOING			= (-18);		//auth doing 
	public static final int E_NET_AUTH_FAIL				= (-19);		//auth fail
	public static final int E_NET_AUTH_EXCEED_CLIENT_NUM = (-20);		//auth, the number of client has exceed permitted number
	public static final int E_NET_DOMAIN_NOT_IN_WHITELIST = (-21);		//auth, the domain not in whitelist
	public static final int E_NET_AUTH_DISABLE			= (-22);		//auth disable

	/**
	 * Set only by JInit; it receives every callback except the proxy-port one.
	 */
	private IYfCallBack m_callback=null;
	/**
	 * Stays 0 until the native side reports the port through callback id 4.
	 */
	private int m_iHttpProxyPort = 0;
	/**
	 * Holds a single live channel hash; each successful JCreateChannel overwrites it, and while it
	 * is null the channel helpers return E_NET_OK without a native call.
	 */
	private String m_strLiveHash = null;

	private static final int CALLBACK_ID_HTTP_PROXY_PORT = 4;
	/**
	 * Static, so it is shared by every instance; JSetAppContext sets it and IsWifi reads it.
	 */
	private static Context m_context;
	public static void JSetAppContext(Context activity) {
		Yfnet.m_context = activity;
	}
	
	private static native int SetDeviceInfo(String model, String sdkVersion);
	private native int Init(String cfgPath, String cachePath, String appToken, Object callback, String callbackstr);
	private static native int Clear();
	private static native int CreateTask(String strUrl, String strProxyUrl, byte[] strHash);
	private static native int DeleteTask(String strHash);
	private static native int RunTask(String strHash);
	private static native int PauseTask(String strHash);
	private static native int SetCachePath(String cachePath);
	private static native int SetPlayingStatus(String strHash, boolean bPlaying);
	private static native int SetSpaceCanUse(int mb);
	private static native int EnableUpload(boolean enable);
	private static native int EnableP2pDownload(boolean enable);
	private static native int SetVideoDuration(String strHash, int duration);
	private static native int QueryTaskInfo(String strHash, InnerTinfo tinfo);
	private static native int CleanCache();
	private static native int CreateChannel(String strUrl, byte[] strHash);
	private static native int CloseChannel(String strHash);
	private static native int RunChannel(String strHash);
	private static native int PauseChannel(String strHash);
	private static native long GetContinuousCacheSizeFromPos(String strHash,long pos);
	/**
	 * Returns false when there is no context, no active network, a non-Wi-Fi type, or any
	 * exception.
	 */
	private static boolean IsWifi() {
		if(Yfnet.m_context == null) {
			return false;
		}

        try {
            ConnectivityManager cm = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || info.getType() !=  ConnectivityManager.TYPE_WIFI) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
		return true;
	}
	/**
	 * The proxy-port id is consumed here and not forwarded. For the live-not-supported id the
	 * channel is closed first, and the event is still passed to the user callback.
	 */
	private void CallBackFunction(int type_id, int type_int, String type_str) {
		if(type_id == CALLBACK_ID_HTTP_PROXY_PORT) {
			m_iHttpProxyPort = type_int;
		} else {
			switch(type_id){
				case IYfCallBack.CALLBACK_ID_LIVE_P2P_NOT_SUPPORT:
				{
					if(m_strLiveHash != null)
						CloseChannel(m_strLiveHash);
				}
				break;
			}
			
			if(m_callback != null)
				m_callback.CallBack(type_id, type_str);
		}
	}
	
	public int JInit(String configPath,  String cachePath, String appToken, IYfCallBack callback ){
		// Device info is sent before the argument check, so even a rejected call reports it.
		SetDeviceInfo(Build.MODEL, Build.VERSION.RELEASE);
		if (configPath == null || cachePath == null || appToken == null || callback == null)
			return E_NET_ERROR_PARA;

		m_callback=callback;
		return Init(configPath, cachePath, appToken, this,"CallBackFunction");
	}

	public int JClear(){
		return Clear();
	}

	public int JCreateTask(String url,String[] strHash,String[] strHttpProxyUrl){
		if (url == null || strHash == null || strHttpProxyUrl == null )
			return E_NET_ERROR_PARA;
		int ret = E_NET_FALSE;
		byte[] hash = new byte[41];
		// No proxy URL is passed on; strHttpProxyUrl is only an output here.
		ret = CreateTask(url,"",hash);
		// A task that is already finished also counts as success, so both outputs are filled.
		if (ret == E_NET_OK || E_NET_TASK_FINISH == ret) {		
			strHash[0] = new String(hash,0,40);
			String hurl = "http://127.0.0.1:";
			hurl += m_iHttpProxyPort;

			hurl += "/yfhttpagent/";

			hurl += strHash[0];
			strHttpProxyUrl[0] = hurl;
			// The match can fall anywhere in the URL, including its query string.
			if(url.contains(".m3u8")) {
				strHttpProxyUrl[0] +=  "/playlist.m3u8";
			}			
		}
		
		return ret;
	}

	public int JRunTask(String hash){
		if (hash == null ) 
			return E_NET_ERROR_PARA;
		// The playing flag is set before the run or pause call, and its return value is ignored.
		SetPlayingStatus(hash,true);
		return RunTask(hash);
	}

	public int JPauseTask(String hash){
		if (hash == null) 
			return E_NET_ERROR_PARA;
		SetPlayingStatus(hash,false);
		return PauseTask(hash);
	}

	public int JDeleteTask(String hash){
		if (hash == null) 
			return E_NET_ERROR_PARA;
		return DeleteTask(hash);
	}

	public int JSetVideoDuration(String strHash, int duration){
		if (strHash == null ) 
			return E_NET_ERROR_PARA;
		return SetVideoDuration(strHash, duration);
	}
	
	public int JGetTaskInfo(String strHash, YFTaskInfo info[]){
		// The caller must supply a preallocated object at index 0; it is written only when the
		// query returns 0 and is otherwise left unchanged.
		if (strHash == null||info ==null||info[0] == null) 
			return E_NET_ERROR_PARA;
		InnerTinfo tinfo = new InnerTinfo();
		int ret = QueryTaskInfo(strHash, tinfo);
		if(ret == 0) {
			info[0].downSpeed 			= tinfo.downloadSpeed;
			// The native downloaded size is reported as the continuous cache size.
			info[0].continuousCacheSize	= tinfo.downloadedSize;
			info[0].totalSize			= tinfo.fileSize;
			
			info[0].cdnDownSize			= tinfo.cdnDownSize;
			info[0].p2pDownSize			= tinfo.p2pDownSize;
			info[0].cdnDownSpeed        = tinfo.cdnDownSpeed;
			info[0].p2pDownSpeed        = tinfo.p2pDownSpeed;
		}
		return ret;
	}

	public int JCleanCache(){
		return CleanCache();
	}

	public int JEnableUpload(boolean enable){
		return EnableUpload(enable);
	}

	public int JSetSpaceCanUse(int mb){
		return SetSpaceCanUse(mb);
	}	
	
	public int JCreateChannel(String url,String[] strHttpProxyUrl){
		byte[] hash = new byte[41];
		int ret = CreateChannel(url,hash);
		// Only E_NET_OK counts as success here; unlike tasks, E_NET_TASK_FINISH does not fill the
		// URL.
		if (ret == E_NET_OK) {
			m_strLiveHash = new String(hash,0,40);
			strHttpProxyUrl[0] = "http://127.0.0.1:" + m_iHttpProxyPort +"/yflive/" + m_strLiveHash;		
		}
		return ret;
	}
		
	
	public int JCloseChannel(){
		// m_strLiveHash is kept after closing, so a later resume or pause still passes the old
		// hash.
		return (m_strLiveHash != null) ? CloseChannel(m_strLiveHash) : E_NET_OK;
	}
	
	public int JResumeChannel(){
		return (m_strLiveHash != null) ? RunChannel(m_strLiveHash) : E_NET_OK;
	}
	
	public int JPauseChannel(){
		return (m_strLiveHash != null) ? PauseChannel(m_strLiveHash) : E_NET_OK;
	}
	/**
	 * On null this returns -5 as a long, so callers tell errors from sizes by the negative value.
	 */
	public long JGetContinuousCacheSizeFromPos(String strHash, long position){
		if (strHash == null ) 
			return E_NET_ERROR_PARA;
		return GetContinuousCacheSizeFromPos(strHash,position);
	}	

	/**
	 * The native QueryTaskInfo fills this holder. The upload, peer and status fields are not
	 * copied into YFTaskInfo.
	 */
	private class InnerTinfo {
		protected long fileSize;
		protected long downloadedSize;
		protected long p2pDownSize;
		protected long cdnDownSize;
		protected long uploadSize;
		protected long downloadSpeed;
		protected long p2pDownSpeed;
		protected long cdnDownSpeed;
		protected long uploadSpeed;
		protected long downPeers;
		protected long uploadPeers;
		protected byte status;
	}
}
