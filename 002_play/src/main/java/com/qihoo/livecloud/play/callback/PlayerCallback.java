package com.qihoo.livecloud.play.callback;

/**
 * Codes are compared by number, so a new code must not reuse an existing value. The list is not in
 * numeric order, so check all of it before adding one. The DEVICE_RENDER codes 1 to 4 form a
 * separate positive group apart from the negative JPLAYER_MSG codes.
 */
public interface PlayerCallback {
    //jplayer message define
    int JPLAYER_MSG_NORMAL = 100;
    int JPLAYER_MSG_START_SUCCESS = 10;
    int JPLAYER_MSG_NO_INIT_FAIL = -1001;
    int JPLAYER_MSG_CONNECT_COMPLETE = -974;        //RTC 连接完成
    int JPLAYER_MSG_CONNECT_INBACKGOURND = -973;    //RTC 进入后台关闭连接
    int JPLAYER_MSG_STATUS_SEEK = -972;
    int JPLAYER_MSG_SUBSCRIBE_FAILED = -1000;
    int JPLAYER_MSG_VIDEO_IS_READY = -999;
    int JPLAYER_MSG_VIDEO_RESOLUTION = -998; // video resolution change 视频解析渲染 ，主要是通知软解切硬解后通知应用层跟换渲染方式
    int JPLAYER_MSG_AUDIO_IS_READY = -992;
    int JPLAYER_MSG_VIDEO_SAR = -991; //视频的宽高比
    int JPLAYER_MSG_RECORD_ERROR = -989;
    int JPLAYER_MSG_RECORD_ENDSTREAM = -988;
    int JPLAYER_MSG_RECORD_INVALID_FILE = -987;
    int JPLAYER_MSG_RECORD_TIMER = -977;
    int JPLAYER_MSG_SESSION_CLOSED = -979;          //RTC 媒体时钟，同步包超时
    int JPLAYER_MSG_SESSION_CONNECTED = -978;       //RTC 连接成功

    int JPLAYER_MSG_BUSY = -899; // cluster busy

    int JPLAYER_MSG_STATUS_UPDATE = -996; // 状态更新
    int JPLAYER_MSG_VIDEO_SIZE_CHANGE = -995;
    int JPLAYER_MSG_RECORD_SUCCUSS = -500; //转码结束回调

    int JPLAYER_MSG_DVRENDER = -994;
    // 注意下面这几个定义在jni里了，要保持一致
    int DEVICE_RENDER_QUERY_SURFACE = 1;
    int DEVICE_RENDER_SURFACE_CHANGE = 2;
    int DEVICE_RENDER_FIRST_FRAME = 3;
    int DEVICE_RENDER_ERR = 4;


    //error define
    int JPLAYER_MSG_CONNECT_FAILED = -975;      //连接失败
    int JPLAYER_MSG_STARTBUFFERING = -950;
    int JPLAYER_MSG_STOPBUFFERING = -949;
    int JPLAYER_MSG_AUDIO_IS_SILENT = -997;         //静音标志

    int JPLAYER_MSG_ADD_CHANNEL = -960;
    int JPLAYER_MSG_START_CHANNEL_OK = -961;
    int JPLAYER_MSG_START_CHANNEL_FAILED = -962;
    int JPLAYER_MSG_MAIN_SCHEDULE_HANDLE = -963;


    int JPLAYER_MSG_ERROR_FORMATNOTSUPPORT = -930;
    int JPLAYER_MSG_ERROR_FILENOTOPEN = -931;

    int JPLAYER_MSG_HW_DECODER_IS_NOT_SUPPORT = -800;//hw decoder open failed
    int JPLAYER_MSG_FAILED_HEVCPLAYBACK = -920;
    int JPLAYER_MSG_DVRENDER_RESETSURFACE = -700;//reset render surface for hw decoder
    int JPLAYER_MSG_DATA_USERDEFINE = -600;

    int JPLAYER_MSG_VIDEOCACHE = -929; //for hls cache
    int JPLAYER_MSG_FILE_PROPERTY_ROTATE = -601;

    /**
     * Hardware decoder failures use -801 to -808, next to JPLAYER_MSG_HW_DECODER_IS_NOT_SUPPORT at
     * -800. They are declared out of numeric order, with -804 before -802.
     */
    interface HWDecodeError {
        //hw decoder error
        int JPLAYER_MSG_HW_DECODER_CAN_NOT_ANALYZE_PROFILE = -801;
        int JPLAYER_MSG_HW_DECODER_CAN_NOT_ANALYZE_WIDTH = -804;
        int JPLAYER_MSG_HW_DECODER_CAN_PROFILE_NOT_SUPPORT = -802;
        int JPLAYER_MSG_HW_DECODER_CAN_NOT_GET_SURFACE = -803;
        int JPLAYER_MSG_HW_DECODER_CAN_NOT_OPEN_DECODER = -805;
        int JPLAYER_MSG_HW_DECODER_CAN_DEQUEUE_INPUT_BUFFER_TIMEOUT = -806;
        int JPLAYER_MSG_HW_DECODER_DECODE_FAILED = -807;
        int JPLAYER_MSG_HW_DECODER_FLUSH_FAILED = -808;
    }

    /**
     * Native code calls these methods on the object given to JPlayer.setPlayerCallback and finds
     * them by name and parameter types. Renaming a method or changing its parameter list stops
     * those messages from being delivered.
     */
    void onPlayerMsg(int handle, int msgType, long msg, long errorType, int linkTime);

    /**
     * 播放状态通信
     * 
     * @param handle
     * @param state
     * @param serverTime
     * @param initTime
     * @param bufferCount
     * @param bufferStartTime
     * @param audioSample
     * @param audioChannel
     * @param audioFormat
     * @param playerFlag
     */
    void onUpdateStatus(int handle, int state, int serverTime, int initTime, int bufferCount,
                        int bufferStartTime, int audioSample, int audioChannel, int audioFormat, int playerFlag);

    void onUpdateGPPlayState(int handle, long gp_download_size, long gd_download_size, long gp_netwrok_time);

    void onMessage(int what, int type, int what1, int bufferCount, int bufferStartTime,
                          long audioRenderNumber, long videoRenderNumber);

    void onUserDefineData(int handle, byte[] data, int length);

    /**
     * 内部流量类型
     * 
     * @param handle
     * @param type
     * @param size
     * @return
     */
    int onPacketCallBack(int handle, int type, int size);

    /**
     * sei data callback
     * @param handle
     * @param pts
     * @param data
     * @param length
     */
    void onSeiMeta(int handle, long pts, String data, int length);

}
