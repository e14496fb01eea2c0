/*
 * Contract for a vendor-specific IM backend. QHVCIMMagager's flow drives it in a set order: set
 * the listeners, call init with the vendor app key, then call connect with the IM token fetched
 * from the server. After connect, the chat room, send, history and delete operations report their
 * results only through the callbacks passed in. Every operation is void and returns its result
 * asynchronously, except init, which returns an error code from QHVCIMConstant.
 */
package com.qihoo.videocloud.im.core;

import android.content.Context;

import com.qihoo.videocloud.im.api.QHVCChatRoomInfo;
import com.qihoo.videocloud.im.api.QHVCConnectionStatusListener;
import com.qihoo.videocloud.im.api.QHVCIMConstant;
import com.qihoo.videocloud.im.api.QHVCIMMessage;
import com.qihoo.videocloud.im.api.QHVCIMUserInfo;
import com.qihoo.videocloud.im.api.QHVCMessageContent;
import com.qihoo.videocloud.im.api.QHVCOnReceiveMessageListener;
import com.qihoo.videocloud.im.api.QHVCResultCallback;
import com.qihoo.videocloud.im.api.QHVCSendMessageCallback;

import java.util.List;
import java.util.Map;

public interface IMInterface extends QHVCIMConstant{

    /**
     * In the shown flow, key is the app key taken from QHVCIMContext and params is passed as null.
     */
    int init(final Context context, final String key, final Map<String, Object> params);

    void destroy();

    /**
     * token is the imToken parsed from the server response, not the caller's user signature.
     * params is a fresh map that is never null, possibly empty.
     */
    void connect(final QHVCIMUserInfo user,
                 final String token,
                 final Map<String, Object> params,
                 final QHVCResultCallback<String> callback);

    void disconnect(final boolean isReceivePush);

    void setConnectionStatusListener(final QHVCConnectionStatusListener listener);

    /**
     * defMessageCount is passed unchanged from QHVCIMClient.joinChatRoom.
     */
    void joinChatRoom(final String roomId,
                      final int defMessageCount,
                      final QHVCResultCallback<String> callback);

    void quitChatRoom(final QHVCResultCallback<String> callback);

    /**
     * defMemberCount and order come unchanged from the caller. The result is a QHVCChatRoomInfo
     * delivered through the callback.
     */
    void getChatRoomInfo(final String roomId,
                         final int defMemberCount,
                         final QHVCChatRoomInfo.QHVCChatRoomMemberOrder order,
                         final QHVCResultCallback<QHVCChatRoomInfo> callback);

    void sendChatRoomMessage(final String msgContent, final QHVCSendMessageCallback callback);

    void sendCommandMessage(final QHVCConversationType conversationType,
                            final String targetId,
                            final String json,
                            final QHVCSendMessageCallback callback);


    /**
     * The matching messages are delivered as a list through the callback rather than returned.
     */
    void getHistoryMessages(final QHVCConversationType conversationType,
                            final String targetId,
                            final int oldestMessageId,
                            final int count,
                            final QHVCResultCallback<List<QHVCIMMessage>> callback);

    void sendMessage(final QHVCConversationType conversationType,
                     final String targetId,
                     final QHVCMessageContent content,
                     final String pushContent,
                     final QHVCSendMessageCallback callback);

    /**
     * Deletes the messages whose ids are given. The overload below takes a conversation type and
     * target id instead. Both report a Boolean through the callback.
     */
    void deleteMessages(final int[] messageIds, final QHVCResultCallback<Boolean> callback);

    void deleteMessages(final QHVCConversationType conversationType,
                        final String targetId,
                        final QHVCResultCallback<Boolean> callback);

    /**
     * The listener's boolean return decides whether default handling continues after it has seen a
     * message.
     */
    void setOnReceiveMessageListener(final QHVCOnReceiveMessageListener listener);
}
