/*
 * Shared log tag, integer error codes reported through the callbacks' onError, and conversation
 * types. Codes fall into ranges: -1 to 4 are general failures, the 1000s are connection failures,
 * the 2000s are send failures, the 3000s are chat room failures, and 4000 is a blacklist
 * rejection. Classes that implement this interface, such as QHVCIMClient, IMInterface and
 * QHVCIMMagager, use these names without qualification.
 */
package com.qihoo.videocloud.im.api;

public interface QHVCIMConstant {
    String TAG = "LiveCloudIM";

    int ERROR_UNKNOW = -1;
    int ERROR_OK = 0; //成功
    int ERROR_NOT_INIT = 1;
    int ERROR_INVALID_PARAMETER = 2;
    int ERROR_DATABASE_ERROR = 3; //数据库失败
    int ERROR_NETWORK = 4; //网络异常

    //连接失败错误码
    int ERROR_CONN_REFUSED = 1000;
    int ERROR_CONN_USER_OR_PASSWD_ERROR = 1001; //住户ID或者key错误
    int ERROR_CONN_NOT_AUTHRORIZED = 1002; //未经批准
    int ERROR_CONN_SERVER_UNAVAILABLE = 1003; //无法连接服务器
    int ERROR_CONN_USER_BLOCKED = 1004; //用户已封禁
    int ERROR_CONN_OVERFREQUENCY = 1005; //请求太频繁，请稍后重试
    int ERROR_CONN_PROTO_VERSION_ERROR = 1006;  //协议版本异常
    int ERROR_CONN_DISCONNECT = 1007;  //主动和服务断开连接

    //消息发送失败错误码
    int ERROR_MSG_SEND_TIMEOUT = 2000; //消息发送超时
    int ERROR_MSG_BLOCKED_SENSITIVE_WORD = 2001; //消息中含有敏感词
    int ERROR_MSG_SEND_OVERFREQUENCY = 2002; //消息发送频率过高
    int ERROR_MSG_SEND_FAIL = 2003; //消息通道没有连接

    //聊天室错误码
    int ERROR_CHATROOM_NOT_IN = 3001; //未加入聊天室
    int ERROR_CHATROOM_FORBIDDEN = 3002; //用户已被禁言
    int ERROR_CHATROOM_KICKED = 3003; //用户已被踢出聊天室
    int ERROR_CHATROOM_IS_FULL = 3004; //聊天室已满员
    int ERROR_CHATROOM_IS_EXIST = 3005; //聊天室已存在

    int ERROR_REJECTED_BY_BLACKLIST = 4000;

    /**
     * Selects which kind of conversation a send, history or delete call targets. NONE is a member
     * like any other value.
     */
    enum QHVCConversationType {
        NONE,
        PRIVATE,
        CHATROOM,
        SYSTEM,
    }
}
