/*
 * Stand-in for the vendor IM client library's client. It works against the in-process IM service
 * (stubs.im.ImService) and keeps the connected user's messages in a local store, as the vendor's
 * client keeps them in its database.
 */
package io.rong.imlib;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.ChatRoomMemberInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import stubs.im.ImService;

public class RongIMClient {

    public enum ErrorCode {
        PARAMETER_ERROR, BIZ_ERROR_DATABASE_ERROR, BIZ_ERROR_CLIENT_NOT_INIT, RC_SOCKET_NOT_CREATED,
        RC_SOCKET_DISCONNECTED, NOT_IN_CHATROOM, FORBIDDEN_IN_CHATROOM, KICKED_FROM_CHATROOM,
        RC_CHATROOM_NOT_EXIST, RC_CHATROOM_IS_FULL, RC_CONN_OVERFREQUENCY, RC_CONN_PROTO_VERSION_ERROR,
        RC_CONN_NOT_AUTHRORIZED, RC_CONN_USER_BLOCKED, RC_CONN_USER_OR_PASSWD_ERROR, RC_CONN_ID_REJECT,
        RC_CONN_SERVER_UNAVAILABLE, RC_MSG_RESP_TIMEOUT, RC_MSG_SEND_FAIL, REJECTED_BY_BLACKLIST
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, CONNECTING, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT, NETWORK_UNAVAILABLE,
            SERVER_INVALID, TOKEN_INCORRECT
        }

        void onChanged(ConnectionStatus connectionStatus);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    private static final RongIMClient sInstance = new RongIMClient();
    private static ConnectionStatusListener sStatusListener;
    private static OnReceiveMessageListener sReceiveListener;

    private String mUserId;
    private final List<Message> mMessages = new ArrayList<>();
    private int mNextMessageId = 1;
    private final Consumer<Message> mReceiver = this::receive;

    /**
     * The body is empty: the library's init sets up the client with the app key, while here both
     * the context and the app key are ignored.
     */
    public static void init(Context context, String appKey) {
        // The in-process service needs no set-up.
    }

    public static RongIMClient getInstance() {
        return sInstance;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        sStatusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sReceiveListener = listener;
    }

    private static void status(ConnectionStatusListener.ConnectionStatus status) {
        ConnectionStatusListener listener = sStatusListener;
        if (listener != null) {
            listener.onChanged(status);
        }
    }

    /**
     * Here the status changes and the callback all run on the calling thread before connect
     * returns, whereas the library connects over the network and reports back later.
     */
    public static void connect(String token, ConnectCallback callback) {
        status(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        String userId = ImService.connect(token, sInstance.mReceiver);
        if (userId == null) {
            status(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
            callback.onTokenIncorrect();
            return;
        }
        sInstance.mUserId = userId;
        status(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        callback.onSuccess(userId);
    }

    public void disconnect() {
        ImService.disconnect(mReceiver);
        mUserId = null;
        status(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    private boolean connected() {
        return mUserId != null;
    }

    /**
     * The defMessageCount argument is ignored here; in the library it sets how many earlier room
     * messages are fetched on joining.
     */
    public void joinChatRoom(String roomId, int defMessageCount, OperationCallback callback) {
        if (!connected()) {
            callback.onError(ErrorCode.RC_SOCKET_NOT_CREATED);
            return;
        }
        ImService.join(roomId, mUserId);
        callback.onSuccess();
    }

    public void quitChatRoom(String roomId, OperationCallback callback) {
        if (!connected()) {
            callback.onError(ErrorCode.RC_SOCKET_NOT_CREATED);
        } else if (ImService.quit(roomId, mUserId)) {
            callback.onSuccess();
        } else {
            callback.onError(ErrorCode.RC_CHATROOM_NOT_EXIST);
        }
    }

    /** Members with their join times, in the order asked, at most defMemberCount of them. */
    public void getChatRoomInfo(String roomId, int defMemberCount, ChatRoomInfo.ChatRoomMemberOrder order,
                                ResultCallback<ChatRoomInfo> callback) {
        if (!connected()) {
            callback.onError(ErrorCode.RC_SOCKET_NOT_CREATED);
            return;
        }
        Map<String, Long> members = ImService.members(roomId);
        if (members == null) {
            callback.onError(ErrorCode.RC_CHATROOM_NOT_EXIST);
            return;
        }
        List<ChatRoomMemberInfo> infos = new ArrayList<>();
        for (Map.Entry<String, Long> member : members.entrySet()) {
            infos.add(new ChatRoomMemberInfo(member.getKey(), member.getValue()));
        }
        if (order == ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_DESC) {
            Collections.reverse(infos);
        }
        infos = new ArrayList<>(infos.subList(0, Math.min(Math.max(defMemberCount, 0), infos.size())));
        callback.onSuccess(new ChatRoomInfo(roomId, members.size(), order, infos));
    }

    /**
     * The pushContent and pushData arguments are ignored here, and the message is marked SENT at
     * once with no server round trip, unlike the library, which sends it and reports the result
     * later.
     */
    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMessageCallback callback) {
        if (!connected()) {
            callback.onError(message, ErrorCode.RC_SOCKET_NOT_CREATED);
            return;
        }
        if (message.getConversationType() == Conversation.ConversationType.CHATROOM) {
            Map<String, Long> members = ImService.members(message.getTargetId());
            if (members == null || !members.containsKey(mUserId)) {
                callback.onError(message, ErrorCode.NOT_IN_CHATROOM);
                return;
            }
        }
        message.setSenderUserId(mUserId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentTime(System.currentTimeMillis());
        store(message);
        callback.onAttached(message);
        message.setSentStatus(Message.SentStatus.SENT);
        callback.onSuccess(message);
    }

    private void receive(Message message) {
        store(message);
        OnReceiveMessageListener listener = sReceiveListener;
        if (listener != null) {
            // The left count is always 0 here and the listener's return value is ignored, whereas
            // the library passes how many messages of the batch are still to come.
            listener.onReceived(message, 0);
        }
    }

    private synchronized void store(Message message) {
        message.setMessageId(mNextMessageId++);
        mMessages.add(message);
    }

    private static boolean inConversation(Message m, Conversation.ConversationType type, String targetId) {
        return m.getConversationType() == type && m.getTargetId().equals(targetId);
    }

    /** The conversation's messages older than oldestMessageId (all, for one not above 0), newest first. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId,
                                   int count, ResultCallback<List<Message>> callback) {
        if (!connected()) {
            callback.onError(ErrorCode.RC_SOCKET_NOT_CREATED);
            return;
        }
        List<Message> history = new ArrayList<>();
        synchronized (this) {
            for (int i = mMessages.size() - 1; i >= 0 && history.size() < count; i--) {
                Message m = mMessages.get(i);
                if (inConversation(m, type, targetId) && (oldestMessageId <= 0 || m.getMessageId() < oldestMessageId)) {
                    history.add(m);
                }
            }
        }
        callback.onSuccess(history);
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        if (!connected()) {
            callback.onError(ErrorCode.RC_SOCKET_NOT_CREATED);
            return;
        }
        synchronized (this) {
            for (int id : messageIds) {
                mMessages.removeIf(m -> m.getMessageId() == id);
            }
        }
        callback.onSuccess(true);
    }

    public void deleteMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        if (!connected()) {
            callback.onError(ErrorCode.RC_SOCKET_NOT_CREATED);
            return;
        }
        synchronized (this) {
            mMessages.removeIf(m -> inConversation(m, type, targetId));
        }
        callback.onSuccess(true);
    }
}
