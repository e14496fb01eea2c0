package com.qihoo.videocloud.p2p.core;

/**
 * Constants only. Codes 0 and below are generic, the 1000s are common codes, and the 2000s belong
 * to the TAG_DRAVILIX backend. P2PServer.getErrorMsg turns them into text.
 */
public interface IP2PServer {
    String TAG_COMMON = "common";
    String TAG_DRAVILIX = "dravilix";

    int ERROR_OK = 0;
    int ERROR_UNKNOW = -1;
    int ERROR_EXCEPTION = -2;

    //common
    int ERROR_COMMON_INVLID_PARAM = 1000;
    int ERROR_COMMON_NO_URL_FIND = 1001;
    int ERROR_COMMON_NO_INIT = 1002;
    int ERROR_COMMON_ACCESS_DENIED = 1003;

    //dravilix
    int ERROR_INVLID_PARAM = 2000; //!< 参数错误
    int ERROR_DISK_NOT_ENOUGH = 2001; //!< 磁盘空间不足
    int ERROR_FILE_IO_FAILED = 2002; //!< 文件读写错误
    int ERROR_CREATE_TASK_FAILED = 2003; //!< 创建任务失败
    int ERROR_NO_TASK_BY_HASH = 2004; //!< 找不到对应的任务
    int ERROR_ACCESS_DENIED = 2005; //!< 没有权限
    int ERROR_NO_INIT = 2006; //!< 没有初始化
    int ERROR_BIND_LOCAL_HTTP_PORT_FAIL = 2007; //!< 绑定本地HTTP端口失败
    int ERROR_AUTH_DOING = 2008; //!< 授权中
    int ERROR_AUTH_FAIL = 2009; //!< 授权失败


}
