/*
 * Adapts the RongCloud IM client library to the IMInterface contract, so callers use QHVC types
 * instead of RongCloud types. Each public operation logs its call, turns QHVC enums and content
 * into their RongCloud counterparts, and calls RongIMClient. Results come back through small
 * private converters into QHVC objects, error codes and statuses. Most result callbacks are posted
 * to the main thread through one Handler. Expected order is init, then connect, then room or
 * message calls. connect stores the sender UserInfo, and joinChatRoom stores the room id that
 * sendChatRoomMessage and quitChatRoom reuse.
 */
package com.qihoo.videocloud.im.core.rongcloud;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.videocloud.im.api.QHVCChatRoomInfo;
import com.qihoo.videocloud.im.api.QHVCChatRoomMemberInfo;
import com.qihoo.videocloud.im.api.QHVCCommandMessageContent;
import com.qihoo.videocloud.im.api.QHVCConnectionStatusListener;
import com.qihoo.videocloud.im.api.QHVCIMConstant;
import com.qihoo.videocloud.im.api.QHVCIMMessage;
import com.qihoo.videocloud.im.api.QHVCIMUserInfo;
import com.qihoo.videocloud.im.api.QHVCMessageContent;
import com.qihoo.videocloud.im.api.QHVCOnReceiveMessageListener;
import com.qihoo.videocloud.im.api.QHVCResultCallback;
import com.qihoo.videocloud.im.api.QHVCSendMessageCallback;
import com.qihoo.videocloud.im.api.QHVCTextMessageContent;
import com.qihoo.videocloud.im.core.IMInterface;
import com.qihoo.videocloud.im.core.IMLogger;
import com.qihoo.videocloud.im.core.QHVCImageMessageContent;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.ChatRoomMemberInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds per-session state in instance fields: the context, the sender identity built at connect,
 * and the current chat room id. The ERROR_* names used unqualified below resolve through
 * IMInterface, since nothing in this class declares them.
 */
public class RongCloudIM implements IMInterface {
    /**
     * Set by init and set to null by destroy.
     */
    private Context mContext;

    /**
     * Replaced wholesale by the map passed to init, so it may become null if init receives null.
     */
    private Map<String, Object> mParams = new HashMap<>();

    /**
     * Null until a connect call succeeds. sendMessage attaches it to every outgoing content, so
     * messages sent before connection carry no sender info.
     */
    private UserInfo mRongUserInfo;

    /**
     * Written by joinChatRoom before the join result is known and read by quitChatRoom and
     * sendChatRoomMessage. quitChatRoom success sets it to the empty string, while destroy sets it
     * to null.
     */
    private String currentRoomId;

    /**
     * Bound to the main Looper, so every Runnable posted to it runs on the main thread, whichever
     * thread the RongCloud callback came from.
     */
    private Handler mHandler;

    /**
     * Creating the Handler here fixes the main thread as the delivery thread for every posted
     * callback, even if the object is built on a worker thread.
     */
    public RongCloudIM() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Keys looked up in the params map given to connect. They are read there but do not feed into
     * mRongUserInfo.
     */
    private static String USER_NICKNAME_KEY = "nickname";

    private static String USER_PORTRAIT_KEY = "portrait";

    /**
     * Always returns 0. A failure inside RongIMClient.init would surface only as an exception. The
     * appKey and params are logged, and params is kept in mParams.
     */
    @Override
    public int init(Context context, String appKey, Map<String, Object> params) {
        IMLogger.v("LiveCloudIM", "RongCloudIM init appKey:%s, ", appKey, params != null? params.toString():"");
        mContext = context;
        mParams = params;
        RongIMClient.init(mContext, appKey);
        return 0;
    }

    /**
     * Clears only the local context and room id. It does not disconnect or quit the room, so
     * callers needing that must call disconnect or quitChatRoom first.
     */
    @Override
    public void destroy() {
        mContext = null;
        currentRoomId = null;
    }

    /**
     * Starts the RongCloud connection with the token and masks the token as "***" in the log. On
     * success the sender identity is built from the QHVCIMUserInfo, and the callback gets the user
     * id RongCloud reports. Unlike the room and message calls, these callbacks run directly in the
     * RongCloud callback without posting through mHandler.
     */
    @Override
    public void connect(final QHVCIMUserInfo user, String token, final Map<String, Object> params, final QHVCResultCallback<String> callback) {
        IMLogger.v("LiveCloudIM", "RongCloudIM connect userId:%s, token:%s, ", user.getUserId(), "***", params != null? params.toString():"");

        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {

                // Start as empty strings so the emptiness check below treats a missing params map
                // and missing keys alike. A non-String value under either key would throw
                // ClassCastException.
                String nickName = "";
                String portraitUrl = "";
                if (params != null) {
                    nickName = (String) params.get(USER_NICKNAME_KEY);
                    portraitUrl = (String) params.get(USER_PORTRAIT_KEY);
                }
                Uri portraitUri = null;
                if (!TextUtils.isEmpty(portraitUrl)) {
                    portraitUri = Uri.parse(portraitUrl);
                }
                // Name and portrait come from the user argument rather than the params map.
                // Assigning here means only a successful connect sets the identity that
                // sendMessage attaches later.
                mRongUserInfo = new UserInfo(user.getUserId(), user.getName() ,user.getPortraitUri());

                if (callback != null) {
                    callback.onSuccess(userId);
                }
            }
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(getErrorCode(errorCode));
                }
            }
            // A rejected token is reported as ERROR_CONN_NOT_AUTHRORIZED, the same code
            // getErrorCode gives for RC_CONN_NOT_AUTHRORIZED.
            @Override
            public void onTokenIncorrect() {
                if (callback != null) {
                    callback.onError(ERROR_CONN_NOT_AUTHRORIZED);
                }
            }
        });
    }

    /**
     * Delegates to the RongIMClient singleton. The isReceivePush flag is not passed on.
     */
    @Override
    public void disconnect(boolean isReceivePush) {
        IMLogger.v("LiveCloudIM", "RongCloudIM disconnect");

        RongIMClient.getInstance().disconnect();
    }

    /**
     * Registers one RongCloud status listener that translates each ConnectionStatus into the
     * matching QHVC value. Registering again replaces the RongCloud listener, so only the last
     * QHVC listener is notified.
     */
    @Override
    public void setConnectionStatusListener(final QHVCConnectionStatusListener listener) {
        IMLogger.v("LiveCloudIM", "RongCloudIM setConnectionStatusListener");

        RongIMClient.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus connectionStatus) {

                // Any RongCloud status not listed below falls through and is reported as
                // CONNECTING.
                QHVCConnectionStatusListener.QHVCConnectionStatus status = QHVCConnectionStatusListener.QHVCConnectionStatus.CONNECTING;

                if (connectionStatus == ConnectionStatus.CONNECTED) {
                    status = QHVCConnectionStatusListener.QHVCConnectionStatus.CONNECTED;
                } else if (connectionStatus == ConnectionStatus.CONNECTING) {
                    status = QHVCConnectionStatusListener.QHVCConnectionStatus.CONNECTING;
                } else if (connectionStatus == ConnectionStatus.DISCONNECTED) {
                    status = QHVCConnectionStatusListener.QHVCConnectionStatus.DISCONNECTED;
                } else if (connectionStatus == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
                    status = QHVCConnectionStatusListener.QHVCConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT;
                } else if (connectionStatus == ConnectionStatus.NETWORK_UNAVAILABLE) {
                    status = QHVCConnectionStatusListener.QHVCConnectionStatus.NETWORK_UNAVAILABLE;
                } else if (connectionStatus == ConnectionStatus.SERVER_INVALID) {
                    status = QHVCConnectionStatusListener.QHVCConnectionStatus.SERVER_INVALID;
                } else if (connectionStatus == ConnectionStatus.TOKEN_INCORRECT) {
                    status = QHVCConnectionStatusListener.QHVCConnectionStatus.TOKEN_INCORRECT;
                }


                // Called directly on the thread RongCloud uses for status changes, not posted to
                // the main thread, and the listener is not null-checked.
                listener.onChanged(status);
            }
        });
    }

    /**
     * Joins the room and pulls defMessageCount recent messages, as RongIMClient.joinChatRoom takes
     * that count. Both outcomes are posted to the main thread. On success the callback gets the
     * roomId argument, not a value from the server.
     */
    @Override
    public void joinChatRoom(final String roomId, int defMessageCount, final QHVCResultCallback<String> callback) {
        IMLogger.v("LiveCloudIM", "RongCloudIM setConnectionStatusListener");

        // Stored before the join completes, so a failed join still leaves currentRoomId set to the
        // requested id.
        currentRoomId = roomId;

        RongIMClient.getInstance().joinChatRoom(currentRoomId, defMessageCount, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(roomId);
                        }
                    });
                }
            }

            @Override
            public void onError(final RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(getErrorCode(errorCode));
                        }
                    });
                }
            }
        });
    }

    /**
     * Quits the room recorded by the last joinChatRoom. If none was joined, currentRoomId is null,
     * or the empty string after an earlier quit, and that value is what RongCloud receives.
     */
    @Override
    public void quitChatRoom(final QHVCResultCallback<String> callback) {
        IMLogger.v("LiveCloudIM", "RongCloudIM quitChatRoom");

        RongIMClient.getInstance().quitChatRoom(currentRoomId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    // capture the room id before it is cleared below
                    final String quitRoomId = currentRoomId;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(quitRoomId);
                        }
                    });
                }
                // Cleared only on success. After an error the room id stays, so a retry targets
                // the same room.
                currentRoomId = "";
            }

            @Override
            public void onError(final RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(getErrorCode(errorCode));
                        }
                    });
                }
            }
        });
    }

    /**
     * Maps the QHVC member order to RongCloud, requests defMemberCount members, and posts the
     * converted QHVCChatRoomInfo or the mapped error code to the main thread.
     */
    @Override
    public void getChatRoomInfo(String roomId, int defMemberCount, final QHVCChatRoomInfo.QHVCChatRoomMemberOrder order, final QHVCResultCallback<QHVCChatRoomInfo> callback) {
        IMLogger.v("LiveCloudIM", "RongCloudIM getChatRoomInfo roomId:%s, defMemberCount:%d, order:%s", roomId, defMemberCount, order);

        // Any order other than CHAT_ROOM_MEMBER_DESC, including null, is sent as ascending.
        ChatRoomInfo.ChatRoomMemberOrder rongOrder = ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_ASC;
        if (order == QHVCChatRoomInfo.QHVCChatRoomMemberOrder.CHAT_ROOM_MEMBER_DESC) {
            rongOrder = ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_DESC;
        }

        RongIMClient.getInstance().getChatRoomInfo(roomId, defMemberCount, rongOrder, new RongIMClient.ResultCallback<ChatRoomInfo>() {
            @Override
            public void onSuccess(final ChatRoomInfo chatRoomInfo) {
                if (callback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The RongCloud to QHVC conversion happens inside the posted Runnable,
                            // so it runs on the main thread.
                            callback.onSuccess(createChatRoomInfo(chatRoomInfo));
                        }
                    });
                }
            }

            @Override
            public void onError(final RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(getErrorCode(errorCode));
                        }
                    });
                }
            }
        });
    }

    /**
     * Wraps the text in QHVCTextMessageContent and sends it as a CHATROOM message to currentRoomId
     * with no push text. This only reaches a room after joinChatRoom has stored its id.
     */
    @Override
    public void sendChatRoomMessage(String msgContent, QHVCSendMessageCallback callback) {
        IMLogger.v("LiveCloudIM", "RongCloudIM sendChatRoomMessage msgContent:%s", msgContent);

        QHVCTextMessageContent content = new QHVCTextMessageContent();
        content.message = msgContent;

        sendMessage(QHVCIMConstant.QHVCConversationType.CHATROOM, currentRoomId, content, null, callback);
    }

    /**
     * Puts the raw JSON string into QHVCCommandMessageContent.info. sendMessage then wraps it in a
     * RongCloud CommandMessage named "command".
     */
    @Override
    public void sendCommandMessage(QHVCIMConstant.QHVCConversationType type, String targetId, String json, QHVCSendMessageCallback callback) {
        IMLogger.v("LiveCloudIM", "RongCloudIM sendCommandMessage type:%s, targetId:%s, json:%s", type, targetId, json);

        QHVCCommandMessageContent content = new QHVCCommandMessageContent();
        content.info = json;

        sendMessage(type, targetId, content, null, callback);
    }

    /**
     * Fetches count messages older than oldestMessageId for the conversation. Each one is
     * converted to a QHVCIMMessage before the list is posted to the main thread, and errors are
     * also logged at info level.
     */
    @Override
    public void getHistoryMessages(QHVCIMConstant.QHVCConversationType type, String targetId, int oldestMessageId, int count, final QHVCResultCallback<List<QHVCIMMessage>> callback) {
        IMLogger.v("LiveCloudIM", "RongCloudIM getHistoryMessages type:%s, targetId:%s, oldestMessageId:%d, count:%d", type, targetId, oldestMessageId, count);

        Conversation.ConversationType conversationType = getRongConversationType(type);

        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, oldestMessageId, count, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                // Conversion runs on the RongCloud callback thread, and the final list is captured
                // for the posted Runnable. An empty result yields an empty list, not null.
                final List<QHVCIMMessage> qhvcimMessages = new ArrayList<>();
                for(Message message : messages) {
                    qhvcimMessages.add(createQHVCIMMessage(message));
                }
                if (callback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(qhvcimMessages);
                        }
                    });
                }
            }

            @Override
            public void onError(final RongIMClient.ErrorCode errorCode) {
                IMLogger.i("LiveCloudIM", "RongCloudIM getHistoryMessages rongcloud err ", errorCode);
                if (callback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(getErrorCode(errorCode));
                        }
                    });
                }
            }
        });
    }

    /**
     * Converts the QHVC content into a RongCloud MessageContent, stamps the sender identity, and
     * sends it. The callback receives the converted message on the main thread for both success
     * and failure. pushContent is passed to RongCloud unchanged.
     */
    @Override
    public void sendMessage(QHVCIMConstant.QHVCConversationType type, String targetId, QHVCMessageContent content, String pushContent, final QHVCSendMessageCallback callback) {
        IMLogger.v("LiveCloudIM", "RongCloudIM sendMessage type:%s, targetId:%s", type, targetId);

        Conversation.ConversationType conversationType = getRongConversationType(type);
        MessageContent messageContent = null;

        if (content instanceof QHVCTextMessageContent) {
            QHVCTextMessageContent qhvcTextMessageContent = (QHVCTextMessageContent) content;
            messageContent = TextMessage.obtain(qhvcTextMessageContent.message);
        } else if (content instanceof QHVCCommandMessageContent) {
            QHVCCommandMessageContent qhvcCommandMessageContent = (QHVCCommandMessageContent) content;
            messageContent = CommandMessage.obtain("command", qhvcCommandMessageContent.info);
        }

        // Content that is neither text nor command, including null and QHVCImageMessageContent,
        // ends the call here without invoking the callback, so the caller gets no result.
        if (messageContent == null) {
            return;
        }

        // Uses the identity from the last successful connect. Before any connect this sets a null
        // UserInfo.
        messageContent.setUserInfo(mRongUserInfo);

        Message msg = Message.obtain(targetId, conversationType, messageContent);

        RongIMClient.getInstance().sendMessage(msg, pushContent, null, new IRongCallback.ISendMessageCallback() {
            // Left empty, so the caller only hears about the final success or error, not the
            // earlier attach step.
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
                if (callback != null) {
                    // Converted on the SDK thread before posting so the Runnable only needs the
                    // final QHVCIMMessage.
                    final QHVCIMMessage qhvcimMessage = createQHVCIMMessage(message);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(qhvcimMessage);
                        }
                    });
                }
            }

            // The failed RongCloud message is converted too, so the caller learns which message
            // failed and its sent status alongside the mapped error code.
            @Override
            public void onError(Message message, final RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    final QHVCIMMessage qhvcimMessage = createQHVCIMMessage(message);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(qhvcimMessage, getErrorCode(errorCode));
                        }
                    });
                }
            }
        });
    }

    /**
     * Deletes by local message id and posts RongCloud's Boolean result or the mapped error to the
     * main thread. The log concatenates the array's default toString, not its contents.
     */
    @Override
    public void deleteMessages(int[] messageIds, final QHVCResultCallback<Boolean> callback) {
        IMLogger.v("LiveCloudIM", "RongCloudIM deleteMessages messageIds" + messageIds.toString());

        RongIMClient.getInstance().deleteMessages(messageIds, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(final Boolean aBoolean) {
                if (callback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(aBoolean);
                        }
                    });
                }
            }

            @Override
            public void onError(final RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(getErrorCode(errorCode));
                        }
                    });
                }
            }
        });
    }

    /**
     * Deletes all messages of one conversation, given by type and target id. The flow mirrors the
     * id-based overload, with the Boolean result or error posted to the main thread.
     */
    @Override
    public void deleteMessages(QHVCIMConstant.QHVCConversationType type, String targetId, final QHVCResultCallback<Boolean> callback) {
        IMLogger.v("LiveCloudIM", "RongCloudIM deleteMessages type:%s, targetId:%s", type, targetId);

        Conversation.ConversationType conversationType = getRongConversationType(type);

        RongIMClient.getInstance().deleteMessages(conversationType, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(final Boolean aBoolean) {
                if (callback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(aBoolean);
                        }
                    });
                }
            }

            @Override
            public void onError(final RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(getErrorCode(errorCode));
                        }
                    });
                }
            }
        });
    }

    /**
     * Installs one RongCloud receive listener that converts each incoming message and forwards it
     * with the left count from RongCloud. The forwarding happens on the RongCloud callback thread,
     * not through mHandler.
     */
    @Override
    public void setOnReceiveMessageListener(final QHVCOnReceiveMessageListener listener) {
        IMLogger.v("LiveCloudIM", "RongCloudIM setOnReceiveMessageListener");

        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                // With a null listener, incoming messages are dropped, but the method still
                // returns true to RongCloud.
                if (listener != null) {
                    QHVCIMMessage qhvcimMessage = createQHVCIMMessage(message);
                    listener.onReceived(qhvcimMessage, left);
                }
                return true;
            }
        });
    }

    /**
     * Always returns a new object. For null input its fields stay at their defaults. Otherwise
     * roomId, total count, order and every member are copied, with DESC kept and any other order
     * read as ASC.
     */
    public QHVCChatRoomInfo createChatRoomInfo(ChatRoomInfo chatRoomInfo) {
        QHVCChatRoomInfo qhvcChatRoomInfo = new QHVCChatRoomInfo();

        if (chatRoomInfo != null) {
            qhvcChatRoomInfo.roomId = chatRoomInfo.getChatRoomId();
            qhvcChatRoomInfo.totalMemberCount = chatRoomInfo.getTotalMemberCount();

            qhvcChatRoomInfo.order = QHVCChatRoomInfo.QHVCChatRoomMemberOrder.CHAT_ROOM_MEMBER_ASC;

            if (chatRoomInfo.getMemberOrder() == ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_DESC) {
                qhvcChatRoomInfo.order = QHVCChatRoomInfo.QHVCChatRoomMemberOrder.CHAT_ROOM_MEMBER_DESC;
            }

            qhvcChatRoomInfo.memberInfo = new ArrayList<>();

            List<ChatRoomMemberInfo> memberInfos = chatRoomInfo.getMemberInfo();
            // Iterates getMemberInfo directly, so a null member list from RongCloud would throw a
            // NullPointerException here. An empty list gives an empty memberInfo.
            for ( ChatRoomMemberInfo memberInfo : memberInfos ) {
                qhvcChatRoomInfo.memberInfo.add(createChatRoomMemberInfo(memberInfo));
            }
        }

        return  qhvcChatRoomInfo;
    }

    /**
     * Copies only user id and join time. For null input it returns an empty member object rather
     * than null.
     */
    public QHVCChatRoomMemberInfo createChatRoomMemberInfo(ChatRoomMemberInfo chatRoomMemberInfo) {
        QHVCChatRoomMemberInfo qhvcChatRoomMemberInfo = new QHVCChatRoomMemberInfo();

        if (chatRoomMemberInfo != null) {
            qhvcChatRoomMemberInfo.userId = chatRoomMemberInfo.getUserId();
            qhvcChatRoomMemberInfo.joinTime = chatRoomMemberInfo.getJoinTime();
        }

        return qhvcChatRoomMemberInfo;
    }

    /**
     * Field-by-field copy through the enum and content converters below. A null message still
     * yields a non-null QHVCIMMessage with default fields, which is what the send error path
     * relies on when RongCloud passes null.
     */
    private QHVCIMMessage createQHVCIMMessage(Message message) {
        QHVCIMMessage qhvcimMessage = new QHVCIMMessage();
        if (message != null) {
            qhvcimMessage.conversationType = getQHVCConversationType(message.getConversationType());
            qhvcimMessage.content = getQHVCMessageContent(message.getContent());
            qhvcimMessage.extra = message.getExtra();
            qhvcimMessage.messageDirection = getQHVCMessageDirection(message.getMessageDirection());
            qhvcimMessage.messageId = message.getMessageId();
            qhvcimMessage.sentStatus = getQHVCSentStatus(message.getSentStatus());
            qhvcimMessage.receivedStatus = getQHVCReceivedStatus(message.getReceivedStatus());
            qhvcimMessage.targetId = message.getTargetId();
            qhvcimMessage.senderUserId = message.getSenderUserId();
            qhvcimMessage.sentTime = message.getSentTime();
            qhvcimMessage.receivedTime = message.getReceivedTime();
        }

        return qhvcimMessage;
    }

    /**
     * Maps each RongCloud sent status one to one. Null or any unlisted value becomes SENDING, the
     * initial default.
     */
    private QHVCIMMessage.SentStatus getQHVCSentStatus(Message.SentStatus sentStatus) {

        QHVCIMMessage.SentStatus qhvcSentStatus = QHVCIMMessage.SentStatus.SENDING;

        if (sentStatus == Message.SentStatus.SENDING) {
            qhvcSentStatus = QHVCIMMessage.SentStatus.SENDING;
        } else if (sentStatus == Message.SentStatus.SENT) {
            qhvcSentStatus = QHVCIMMessage.SentStatus.SENT;
        } else if (sentStatus == Message.SentStatus.DESTROYED) {
            qhvcSentStatus = QHVCIMMessage.SentStatus.DESTROYED;
        } else if (sentStatus == Message.SentStatus.FAILED) {
            qhvcSentStatus = QHVCIMMessage.SentStatus.FAILED;
        } else if (sentStatus == Message.SentStatus.READ) {
            qhvcSentStatus = QHVCIMMessage.SentStatus.READ;
        } else if (sentStatus == Message.SentStatus.RECEIVED) {
            qhvcSentStatus = QHVCIMMessage.SentStatus.RECEIVED;
        }

        return qhvcSentStatus;
    }

    /**
     * Passes the RongCloud flag integer into the QHVC ReceivedStatus constructor. Unlike the other
     * converters, null input returns null here rather than a default.
     */
    private QHVCIMMessage.ReceivedStatus getQHVCReceivedStatus(Message.ReceivedStatus receivedStatus) {
        if (receivedStatus != null) {
            return new QHVCIMMessage.ReceivedStatus(receivedStatus.getFlag());
        }
        return null;
    }

    /**
     * Only RECEIVE is mapped explicitly. Every other value, null included, becomes SEND.
     */
    private QHVCIMMessage.MessageDirection getQHVCMessageDirection(Message.MessageDirection messageDirection) {
        QHVCIMMessage.MessageDirection qhvcMessageDirection = QHVCIMMessage.MessageDirection.SEND;

        if (messageDirection == Message.MessageDirection.RECEIVE) {
            qhvcMessageDirection = QHVCIMMessage.MessageDirection.RECEIVE;
        }

        return qhvcMessageDirection;
    }

    /**
     * Handles NONE, CHATROOM, PRIVATE and SYSTEM. Any other RongCloud type, and null, becomes
     * NONE.
     */
    private QHVCIMConstant.QHVCConversationType getQHVCConversationType(Conversation.ConversationType conversationType) {
        QHVCIMConstant.QHVCConversationType qhvcConversationType = QHVCIMConstant.QHVCConversationType.NONE;

        if (conversationType == Conversation.ConversationType.NONE) {
            qhvcConversationType = QHVCIMConstant.QHVCConversationType.NONE;
        } else if (conversationType == Conversation.ConversationType.CHATROOM) {
            qhvcConversationType = QHVCIMConstant.QHVCConversationType.CHATROOM;
        } else if (conversationType == Conversation.ConversationType.PRIVATE) {
            qhvcConversationType = QHVCIMConstant.QHVCConversationType.PRIVATE;
        } else if (conversationType == Conversation.ConversationType.SYSTEM) {
            qhvcConversationType = QHVCIMConstant.QHVCConversationType.SYSTEM;
        }

        return qhvcConversationType;
    }

    /**
     * Builds the QHVC content matching the RongCloud class. Text and command content also get the
     * sender via setQHVCMessageContent, while image content copies only its URIs and the isFull
     * flag.
     */
    private QHVCMessageContent getQHVCMessageContent(MessageContent messageContent) {

        if (messageContent instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) messageContent;

            QHVCTextMessageContent qhvcTextMessageContent = new QHVCTextMessageContent();
            setQHVCMessageContent(qhvcTextMessageContent, messageContent);

            qhvcTextMessageContent.message = textMessage.getContent();

            return qhvcTextMessageContent;
        } else if (messageContent instanceof ImageMessage) {
            // The image branch does not call setQHVCMessageContent, so userInfo is left unset on
            // image content.
            ImageMessage imageMessage = (ImageMessage) messageContent;

            QHVCImageMessageContent qhvcImageMessageContent = new QHVCImageMessageContent();
            qhvcImageMessageContent.mLocalUri = imageMessage.getLocalUri();
            qhvcImageMessageContent.mRemoteUri = imageMessage.getRemoteUri();
            qhvcImageMessageContent.mThumUri = imageMessage.getThumUri();
            qhvcImageMessageContent.isFull = imageMessage.isFull();

            return qhvcImageMessageContent;
        } else if (messageContent instanceof CommandMessage) {
            CommandMessage commandMessage = (CommandMessage) messageContent;

            QHVCCommandMessageContent qhvcCommandMessageContent = new QHVCCommandMessageContent();
            setQHVCMessageContent(qhvcCommandMessageContent, messageContent);

            qhvcCommandMessageContent.info = commandMessage.getData();
            return qhvcCommandMessageContent;
        }

        // Any other RongCloud content type, and null, gives null content on the QHVCIMMessage.
        return null;
    }

    /**
     * Copies the sender id, name and portrait URI into a new QHVCIMUserInfo. If either argument or
     * the sender is null, userInfo is left untouched.
     */
    private void setQHVCMessageContent(QHVCMessageContent qhvcMessageContent, MessageContent messageContent) {

        if (qhvcMessageContent != null && messageContent != null) {
            UserInfo userInfo = messageContent.getUserInfo();
            if (userInfo != null) {
                qhvcMessageContent.userInfo = new QHVCIMUserInfo(userInfo.getUserId(), userInfo.getName(), userInfo.getPortraitUri());
            }
        }
    }

    /**
     * Inverse of getQHVCConversationType over the same four values. Null or any other QHVC type is
     * sent to RongCloud as NONE.
     */
    private Conversation.ConversationType getRongConversationType(QHVCIMConstant.QHVCConversationType type) {
        Conversation.ConversationType conversationType = Conversation.ConversationType.NONE;

        if (type == QHVCIMConstant.QHVCConversationType.NONE) {
            conversationType = Conversation.ConversationType.NONE;
        } else if (type == QHVCIMConstant.QHVCConversationType.CHATROOM) {
            conversationType = Conversation.ConversationType.CHATROOM;
        } else if (type == QHVCIMConstant.QHVCConversationType.PRIVATE) {
            conversationType = Conversation.ConversationType.PRIVATE;
        } else if (type == QHVCIMConstant.QHVCConversationType.SYSTEM) {
            conversationType = Conversation.ConversationType.SYSTEM;
        }

        return conversationType;
    }


    /**
     * Walks the RongCloud codes in order and stops at the first match. Unmatched codes, and null,
     * fall through to ERROR_UNKNOW. For example, NOT_IN_CHATROOM hits its branch and returns
     * ERROR_CHATROOM_NOT_IN.
     */
    public int getErrorCode(RongIMClient.ErrorCode rongErrorCode) {

        int errcode = ERROR_UNKNOW;

        if (rongErrorCode == RongIMClient.ErrorCode.PARAMETER_ERROR) {
            errcode = ERROR_INVALID_PARAMETER;
        } else if (rongErrorCode == RongIMClient.ErrorCode.BIZ_ERROR_DATABASE_ERROR) {
            errcode = ERROR_DATABASE_ERROR;
        } else if (rongErrorCode == RongIMClient.ErrorCode.BIZ_ERROR_CLIENT_NOT_INIT) {
            errcode = ERROR_NOT_INIT;
        } else if (rongErrorCode == RongIMClient.ErrorCode.RC_SOCKET_NOT_CREATED ||
                rongErrorCode == RongIMClient.ErrorCode.RC_SOCKET_DISCONNECTED) {
            // Both socket codes are tested in this branch, so RC_SOCKET_DISCONNECTED maps to
            // ERROR_NETWORK because the chain stops at the first match.
            errcode = ERROR_NETWORK;
        } else if (rongErrorCode == RongIMClient.ErrorCode.NOT_IN_CHATROOM) {
            errcode = ERROR_CHATROOM_NOT_IN;
        } else if (rongErrorCode == RongIMClient.ErrorCode.FORBIDDEN_IN_CHATROOM) {
            errcode = ERROR_CHATROOM_FORBIDDEN;
        } else if (rongErrorCode == RongIMClient.ErrorCode.KICKED_FROM_CHATROOM) {
            errcode = ERROR_CHATROOM_KICKED;
        } else if (rongErrorCode == RongIMClient.ErrorCode.RC_CHATROOM_NOT_EXIST) {
            errcode = 3005;
        } else if (rongErrorCode == RongIMClient.ErrorCode.RC_CHATROOM_IS_FULL) {
            errcode = ERROR_CHATROOM_IS_FULL;
        } else if (rongErrorCode == RongIMClient.ErrorCode.RC_CHATROOM_IS_FULL) {
            errcode = ERROR_CHATROOM_IS_FULL;
        } else if (rongErrorCode == RongIMClient.ErrorCode.RC_CONN_OVERFREQUENCY) {
            errcode = ERROR_CONN_OVERFREQUENCY;
        } else if (rongErrorCode == RongIMClient.ErrorCode.RC_CONN_PROTO_VERSION_ERROR) {
            errcode = ERROR_CONN_PROTO_VERSION_ERROR;
        } else if (rongErrorCode == RongIMClient.ErrorCode.RC_CONN_NOT_AUTHRORIZED) {
            errcode = ERROR_CONN_NOT_AUTHRORIZED;
        } else if (rongErrorCode == RongIMClient.ErrorCode.RC_CONN_USER_BLOCKED) {
            errcode = ERROR_CONN_USER_BLOCKED;
        } else if (rongErrorCode == RongIMClient.ErrorCode.RC_CONN_USER_OR_PASSWD_ERROR) {
            errcode = ERROR_CONN_USER_OR_PASSWD_ERROR;
        } else if (rongErrorCode == RongIMClient.ErrorCode.RC_CONN_ID_REJECT) {
            errcode = ERROR_CONN_REFUSED;
        } else if (rongErrorCode == RongIMClient.ErrorCode.RC_CONN_SERVER_UNAVAILABLE) {
            errcode = ERROR_CONN_SERVER_UNAVAILABLE;
        } else if (rongErrorCode == RongIMClient.ErrorCode.RC_SOCKET_DISCONNECTED) {
            errcode = ERROR_CONN_DISCONNECT;
        } else if (rongErrorCode == RongIMClient.ErrorCode.RC_MSG_RESP_TIMEOUT) {
            errcode = ERROR_MSG_SEND_TIMEOUT;
        } else if (rongErrorCode == RongIMClient.ErrorCode.RC_MSG_SEND_FAIL) {
            errcode = ERROR_MSG_SEND_FAIL;
        } else if (rongErrorCode == RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST) {
            errcode = ERROR_REJECTED_BY_BLACKLIST;
        }

        // Returned as a plain int, the value the callbacks' onError receives.
        return  errcode;
    }
}
