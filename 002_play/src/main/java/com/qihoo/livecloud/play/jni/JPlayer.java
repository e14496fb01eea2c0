package com.qihoo.livecloud.play.jni;

import android.content.Context;
import android.view.Surface;

import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.AudioInfo;
import com.qihoo.livecloud.play.MediaInfo;
import com.qihoo.livecloud.play.RecordConfig;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.tools.LocalSoLoadManager;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.videocloud.model.MediaInformation;

import java.util.Map;

/**
 * Native interface.
 */
public class JPlayer {

    static {
        // This runs once, on first use of JPlayer, so it comes before any native method below can
        // be called. The libraries are requested in the listed order. Calling a native whose
        // library did not load throws UnsatisfiedLinkError.
        LocalSoLoadManager.getInstance().loadSo(new String[]{"transcore", "viewer", "jplayer"});
    }

    // ---------------base common start---------------
    public static native int init();

    public static native int uninit();

    /**
     * Static natives get the class on the native side, and instance natives get this object.
     * Moving a method between static and instance must be matched in the native library.
     */
    public native int setPlayerCallback(int handle, PlayerCallback playerCallback);

    public native int openEx(String url,
            String openMode,
            String format,
            String upname,
            int userType,
            int packetType,
            int channelType,
            int filterType,
            String appVersion,
            int platformType, Map<String, Object>params);

    public native int setSessionEx(int handle, String value, String id, String loginType, String streamType,
            int psClientId, int clientId, int platId, int platInfoId, Map<String, Object>params);

    public native void close(int handle, int mediacodecFormat);

    public native void setMute(int handle, boolean mute);

    public native void playSound(int handle);

    public native void stop(int handle);

    /**
     * 开始直播
     * 
     * @param handle
     * @param params
     *            参数列表
     */
    public native void startLiveEx(int handle, Map<String, Object> params);

    /**
     * 截图，video only
     */
    public native boolean snapshot(int handle, String filePath);

    // ---------------base common end---------------

    // ---------------base old start---------------

    /**
     * 设置打印级别
     * 
     * @param handle
     * @param level
     *            等级
     * @param tag
     *            当前文件的 tag
     */
    public native void setLogPrint(int handle, int level, String tag);

    public native void setTransportLog(String logUrl);

    /**
     * replace setSession
     */
    public native void startLive(int handle);

    /**
     * replace setSessionEx,just for RTC
     *
     * @param sdp
     *            RTC sdp
     * @param localUid
     *            local uid
     * @param sessionName
     *            session name
     * @param token
     * @param channelId
     *            RTC channelId
     * @param audioProfile
     * @param transport
     *            RTC transport
     * @param encrypt
     *            RTC encrypt
     */
    public native int setSession(int handle, String sdp, String localUid,
            String sessionName, String token, int channelId, int audioProfile, int transport, int encrypt);

    /**
     * replace open, just for file
     *
     * @param filePath
     *            local file path
     * @param fileName
     *            local file name
     */
    public native int openVideoUrl(String filePath, String fileName, int startTime);

    /**
     * replace open, just for hls
     *
     * @param handle
     *            resourceId
     */
    public native int openHls(String jData,
                                     int handle, int resourceId,
                                     int timeShit, int first, String playId);

    /**
     * replace setDecryptKey
     */
    public native void setDecryptKey(int handle, String key, int enable);

    public native int seekTo(int handle, int time);

    public native int seekToAccurate(int handle, int time, int mode);

    public native int pause(int handle, int seek);

    /**
     * get play position
     */
    public native long position(int handle);

    public native long getCacheDuration(int handle);

    public native int trustPts(int handle, int trustPts);

    // ---------------base old end---------------

    // ---------------hevc start---------------
    public native void setUseHwDecoderPriority(int handle, int value, String type);

    public native int getUseHwDecoder(int handle);

    public native void setUseQy265dec(int handle, int iUseQy265dec);

    public native int getUseQy265dec(int handle);

    public native void setUseLent265SoPath(int handle, String soPath);

    public native void setUseLent265dec(int handle, int iUseLent265dec);

    public native int getUseLent265dec(int handle);

    // ---------------hevc end---------------

    /**
     * opengl for surface init
     * 
     * @param handle
     * @param abgrMode
     */
    public static native void renderInit(int handle, int abgrMode, int parallaxMode);

    /**
     * opengl for draw
     */
    public static native void renderDraw(int handle);

    /**
     * opengl for set rotate
     * 
     * @param handle
     * @param yAngle
     */

    public static native void setRotate(int handle,float scale, float offsetX, float offsetY,float yAngle);

    /**
     * caller appears only in the log lines, to trace which component changed the surface. A null
     * surface goes to detachSurface instead of being passed to setSurfaceEx. Its log line leaves
     * out hashCode, which would throw on null. The hashCode helps tell surfaces apart across
     * successive log lines.
     */
    public static void setSurface(String caller, int handle, Surface sur) {
        if(sur == null){
            PlayerLogger.i("JPlayer", "setSurface sur=" + sur + " handle=" + handle + " from=" + caller);
            detachSurface(handle);
        } else {
            PlayerLogger.i("JPlayer", "setSurface sur=" + sur + " handle=" + handle + " hashCode=" + sur.hashCode() + " from=" + caller);
            setSurfaceEx(handle, sur);
        }
    }

    /**
     * This is private and reached only through setSurface, so every attach and detach is logged
     * with its caller.
     */
    private static native void setSurfaceEx(int handle, Surface sur);

    private static native void detachSurface(int handle);

    public static native int multipleRegister(int handle, int type, int bInit);

    /**
     * 设置vr模式
     * 
     * @param handle
     * @param flag
     */
    public static native void setVr(int handle, boolean flag);

    /**
     * PlayerSettings here, and MediaInfo, AudioInfo, MediaInformation and RecordConfig elsewhere
     * in this class, cross JNI as objects. Renaming or retyping their members must be matched on
     * the native side.
     */
    public static native void playerSetting(int handle, PlayerSettings settings);

    public static native void setTranslate(int handle, float xAngle, float yAngle);

    /**
     * switch vr and phone
     * 
     * @param handle
     * @param type
     *            0 phone,1 vr and default,2 PI,recovery process
     */
    public static native void setDisplayMode(int handle, int type);

    public static native void inBackground(int handle, boolean flag);

    public static native void halfDisplay(int handle, int type);

    public static native void startRecordAAC(int handle, Object recorderAAC, int packetType, long result);

    public static native void stopRecordAAC(int handle);

    public static native long getcurrentstreamtime(int handle);

    /**
     * 添加到播放组
     * 
     * @param handle
     * @param groupId
     */
    public static native void addtogroup(int handle, int groupId);

    // ---------------others start---------------
    public static native int genthumb(String videofile, String picfile, int second, int height, long waterMark);

    /**
     * 获取多码流文件讯息
     * 
     * @param path
     *            文件路径
     * @param mediaInfo
     *            这里实际是 类型对应的
     *            实体类，现在是这个
     * @return {@link MediaInfo}
     */
    public static native int getmediaInfo(String path, MediaInfo mediaInfo);

    public static native void setCacheFilePath(int handle, String path, long tokenId, long tokenSize);

    /**
     * 设置解码类型
     * 
     * @param handle
     * @param playmode
     *            混合，可播可录
     */
    public static native void setPlayMode(int handle, int playmode);

    /**
     * 设置起始预览时间
     * 
     * @param handle
     * @param previousTime
     *            当前时间减去设置时间 像这个起始点，提前设置的时间
     */
    public static native void setPreviewDuration(int handle, int previousTime);

    /**
     * 获得当前多码流文件讯息，单独开的内存，轮询上抛
     * 
     * @param info
     * @return {@link AudioInfo}
     */
    public static native int getAudioInfo(int handle, AudioInfo info);

    /**
     * 获得某个媒体文件的讯息
     * 
     * @param info
     *            {@link MediaInformation}
     */
    public static native void getMediaInformation(int handle, MediaInformation info);

    /**
     * 传递app上下文
     * 
     * @param context
     */
    public static native void setAppContext(Context context);

    /**
     * 多流 上层修改当前流的类型
     * 
     * @param type
     *            主辅流的类型
     */
    public static native void setStreamType(int handle, int type);
    // ---------------others end---------------

    // ---------------audio start---------------
    /**
     * 设置声音
     * 
     * @param handle
     * @param volume
     *            音量大小
     */
    public static native void setAudioVolume(int handle, float volume);

    /**
     * 获得当前音量
     * 
     * @return
     */
    public static native float getAudioVolume(int handle);

    /**
     * stop all,do not use any more
     * 
     * @param handle
     * @param token
     * @param flag
     * @return
     */
    public static native int stopCache(int handle, long[] token, int flag);

    /**
     * resume all,do not use any more
     * 
     * @param handle
     * @return
     */
    public static native int resumeCache(int handle);
    // ---------------audio end---------------

    public native void setPlayBackRate(int handle, float rate);

    public native int initRecorder(int handle, String fileName, String recordDir, RecordConfig config);

    public native int startRecorder(int handle);

    public native int stopRecorder(int handle);

    public native int getAudioVolumeHeight(int handle);

    public static native String getNativeVersion();

    public static native int testCrash(int handle);

    public static native String getHwDecoderName(int handle);

    /**
     * 设置底层流转输
     * 
     * @param flag
     *            是否可用
     */
    public static native void setTransport(int handle, int flag);

    /**
     * 自定义输入
     * 
     * @return
     */
    public static native int writeStream(int handle, int type, int finish, int serialNumber, long pts, long dts,
            int frameType, int bsOffset);

    public static native int getAVSync(int handle);

    public native boolean setReferer(int handle, String url);

    /**
     * This takes the same parameters as openEx, without the params map. Every native parameter
     * list in this class must match what the native library expects, and a mismatch is not caught
     * at build time.
     */
    public native int open(String url,
            String openMode,
            String format,
            String upname,
            int userType,
            int packetType,
            int channelType,
            int filterType,
            String appVersion,
            int platformType);

}
