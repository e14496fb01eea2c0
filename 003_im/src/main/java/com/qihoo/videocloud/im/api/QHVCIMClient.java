/*
 * Static entry point for the IM module. Each method forwards unchanged to the single QHVCIMMagager
 * instance, which holds all state. The call order matters: init stores the context and settings,
 * and connect later builds the vendor client. Chat room and message calls only do anything once
 * connect has created that client. Listeners may be set before connect, because the manager keeps
 * them and applies them to the client it creates.
 */
package com.qihoo.videocloud.im.api;

import android.content.Context;

import com.qihoo.videocloud.im.core.QHVCIMMagager;

import java.util.Map;

public class QHVCIMClient implements QHVCIMConstant{

    /**
     * Only stores the context, channel id and params in the manager, then returns ERROR_OK.
     * Nothing is validated here.
     */
    public static int init(Context context, String channelId, Map<String, Object> params) {
        return QHVCIMMagager.getInstance().init(context, channelId, params);
    }

    /**
     * Destroys the vendor client and clears both stored listeners, so listeners must be set again
     * before the next connect.
     */
    public static void destroy()
    {
        QHVCIMMagager.getInstance().destroy();
    }

    /**
     * A null user or context fails at once with ERROR_INVALID_PARAMETER. Otherwise the result
     * arrives later through the callback, after a token request and the vendor connect.
     */
    public static void connect(final QHVCIMUserInfo user,
                               final QHVCIMContext imContext,
                               final String uSign,
                               final Map<String,Object> params,
                               final QHVCResultCallback<String> callback){
        QHVCIMMagager.getInstance().connect(user, imContext, uSign, params, callback);
    }

    public static void disconnect(final boolean isReceivePush) {
        QHVCIMMagager.getInstance().disconnect(isReceivePush);
    }

    public static void setConnectionStatusListener(final QHVCConnectionStatusListener listener) {
        QHVCIMMagager.getInstance().setConnectionStatusListener(listener);
    }

    /**
     * Before connect has created a client, this call and the other room and message calls below
     * are dropped, and their callback is never invoked.
     */
    public static void joinChatRoom(final String roomId,
                                    final int defMessageCount,
                                    final QHVCResultCallback<String> callback) {
        QHVCIMMagager.getInstance().joinChatRoom(roomId, defMessageCount, callback);
    }

    public static void quitChatRoom(final QHVCResultCallback<String> callback) {
        QHVCIMMagager.getInstance().quitChatRoom(callback);
    }

    public static void getChatRoomInfo(final String roomId,
                                       final int defMemberCount,
                                       final QHVCChatRoomInfo.QHVCChatRoomMemberOrder order,
                                       final QHVCResultCallback<QHVCChatRoomInfo> callback) {
        QHVCIMMagager.getInstance().getChatRoomInfo(roomId, defMemberCount, order, callback);
    }

    public static void sendChatRoomMessage(final String msgContent, final QHVCSendMessageCallback callback) {
        QHVCIMMagager.getInstance().sendChatRoomMessage(msgContent, callback);
    }

    public static void sendCommandMessage(final QHVCConversationType conversationType,
                                          final String targetId,
                                          final String json,
                                          final QHVCSendMessageCallback callback){
        QHVCIMMagager.getInstance().sendCommandMessage(conversationType, targetId, json, callback);
    }

    /**
     * The listener is remembered by the manager and also applied to any client created by a later
     * connect.
     */
    public static void setOnReceiveMessageListener(final QHVCOnReceiveMessageListener listener) {
        QHVCIMMagager.getInstance().setOnReceiveMessageListener(listener);
    }
}
