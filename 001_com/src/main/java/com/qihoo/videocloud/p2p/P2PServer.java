/*
 * Exposes the P2P module as static calls: the task, cache and version methods forward to the
 * single P2PMagager.getInstance() and return its result unchanged, so this class keeps no task
 * state of its own. The module is set up by initialize and torn down by destroy. Both are static
 * synchronized, so they are serialized against each other on the class lock, while the other
 * methods take no lock. Log levels are re-exported from P2PLogger, and getErrorMsg maps IP2PServer
 * error codes to text locally.
 */
package com.qihoo.videocloud.p2p;

import android.content.Context;

import com.qihoo.videocloud.p2p.core.IP2PServer;
import com.qihoo.videocloud.p2p.core.P2PLogger;
import com.qihoo.videocloud.p2p.core.P2PMagager;

import java.util.Map;

public class P2PServer implements IP2PServer {

    //log
    public static int LOG_LEVEL_TRACE = P2PLogger.LOG_LEVEL_TRACE;
    public static int LOG_LEVEL_DEBUG = P2PLogger.LOG_LEVEL_DEBUG;
    public static int LOG_LEVEL_INFO = P2PLogger.LOG_LEVEL_INFO;
    public static int LOG_LEVEL_WARN = P2PLogger.LOG_LEVEL_WARN;
    public static int LOG_LEVEL_ERROR = P2PLogger.LOG_LEVEL_ERROR;
    public static int LOG_LEVEL_NONE = P2PLogger.LOG_LEVEL_NONE;


    private static int sLogLevel = LOG_LEVEL_NONE;

    /**
     * Holding the class lock keeps a concurrent destroy from interleaving with setup. The int
     * returned is whatever P2PMagager.initialize returns, and every argument is passed on to it.
     */
    public static synchronized int initialize(Context context, String cacheDir,
                                              String cid,
                                              String uid, Map<String,Object> params){
        return P2PMagager.getInstance().initialize(context,cacheDir,cid,uid,params);
    }

    public static synchronized void destroy(){
        P2PMagager.getInstance().destroy();
    }

    /**
     * set log level
     * @param logLevel
     */
    public static void setLogLevel(int logLevel){
        // Values outside TRACE..NONE (0..5) are dropped silently, so setLogLevel(7) keeps the
        // current level. P2PLogger.setLogLevel repeats the same check.
        if (logLevel < LOG_LEVEL_TRACE || logLevel > LOG_LEVEL_NONE) {
            return;
        }
        P2PLogger.setLogLevel(logLevel);
    }


    /**
     * 设置缓存数据的大小
     * @param cacheSize
     * @return
     */
    public static int setCacheSize(int cacheSize){
        return P2PMagager.getInstance().setCacheSize(cacheSize);
    }

    /**
     * 清理缓存数据
     * @return
     */
    public static int clearCache(){
        return P2PMagager.getInstance().clearCache();
    }

    /**
     * 启动或禁止P2P上传
     * @param enablUpload
     * @return
     */
    public static int enableUpload(boolean enablUpload){
        return P2PMagager.getInstance().enableUpload(enablUpload);
    }

    /**
     * 创建P2P任务，不强制使用P2P
     * @param originURL 视频的源URL
     * @param callback
     */
    public static void createTask(String originURL,CreateTaskCallback callback){
        // Same as createTask(originURL, false, callback): P2P is used without being forced.
        createTask(originURL,false,callback);
    }

    /**
     * 创建P2P任务
     * @param originURL 视频的源URL
     * @param forceP2P 是否强制使用P2P
     * @param callback
     */
    public static void createTask(String originURL,boolean forceP2P,CreateTaskCallback callback){
        P2PMagager.getInstance().createTask(originURL,forceP2P,callback);
    }

    /**
     * 取消P2P传输
     * @param originURL 视频的源URL
     * @param callback
     */
    public static void cancelTask(String originURL,CancelTaskCallback callback){
        P2PMagager.getInstance().cancelTask(originURL,callback);
    }

    /**
     * 设置视频时长
     * @param originURL 视频的源URL
     * @param duration
     * @return
     */
    public static int setVideoDuration(String originURL,int duration){
        return P2PMagager.getInstance().setVideoDuration(originURL,duration);
    }

    /**
     * 获取P2P加速的任务信息
     * @param originURL 视频的源URL
     * @param info
     * @return
     */
    public static int getTaskInfo(String originURL,TaskInfo info){
       // The caller supplies the TaskInfo instance. It is handed to P2PMagager together with the
       // URL, and the int is returned as is.
       return P2PMagager.getInstance().getTaskInfo(originURL,info);
    }

    /**
     * 获取从指定位置开始的连续缓存数据大小
     * @param originURL 视频的源URL
     * @param pos 位置
     * @return
     */
    public static long getContinuousCacheSizeFromPos(String originURL,long pos){
        return P2PMagager.getInstance().getContinuousCacheSizeFromPos(originURL,pos);
    }


    /**
     * 错误码描述
     * @param errorCode
     * @return
     */
    public static String getErrorMsg(int errorCode){
        // Codes without a case fall out of the switch and return this empty string rather than
        // null. Examples are ERROR_OK, ERROR_EXCEPTION, ERROR_FILE_IO_FAILED and
        // ERROR_COMMON_NO_URL_FIND.
        String msg = "";
        switch (errorCode){
            case ERROR_UNKNOW:
                msg = "未知错误";
                break;
            // A common code (1000s) and a dravilix code (2000s) with the same meaning share one
            // message.
            case ERROR_COMMON_INVLID_PARAM:
            case ERROR_INVLID_PARAM:
                msg = "无效的参数";
                break;
            // For example, getErrorMsg(1002) and getErrorMsg(2006) both return this message.
            case ERROR_COMMON_NO_INIT:
            case ERROR_NO_INIT:
                msg = "模块没有初始化";
                break;
            case ERROR_COMMON_ACCESS_DENIED:
            case ERROR_ACCESS_DENIED:
                msg = "权限不足，访问被拒绝";
                break;
            case ERROR_DISK_NOT_ENOUGH:
                msg = "磁盘空间不足";
                break;
            case ERROR_CREATE_TASK_FAILED:
                msg = "创建任务失败";
                break;
            case ERROR_NO_TASK_BY_HASH:
                msg = "找不到任务";
                break;
            case ERROR_BIND_LOCAL_HTTP_PORT_FAIL:
                msg = "绑定本地端口失败";
                break;
            case ERROR_AUTH_DOING:
                msg = "正在授权中";
                break;
            case ERROR_AUTH_FAIL:
                msg = "授权失败";
                break;
        }
        return msg;
    }

    /**
     * 获取版本
     * @return
     */
    public static String getVersion(){
        return P2PMagager.getInstance().getVersion();
    }

    /**
     * 获取native版本
     * @return
     */
    public static String getNativeVersion(){
        return P2PMagager.getInstance().getNativeVersion();
    }

    /**
     * 获取网络类型
     * @return
     */
    public static String getNetworkType(){
        return P2PMagager.getInstance().getNetworkType();
    }
}
