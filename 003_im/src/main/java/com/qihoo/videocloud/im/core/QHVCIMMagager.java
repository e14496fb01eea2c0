/*
 * Process-wide singleton that keeps the init settings and the listeners, and owns the vendor IM
 * client. connect first rejects a missing user or context. It then requests a token over HTTP
 * through ServerApi and reads imToken from the JSON body. Next it chooses a backend by the vendor
 * name in QHVCIMContext, applies the stored listeners, initialises the backend with the app key,
 * and connects with the token and a copy of the caller's params. Every other operation is
 * forwarded to that client when one exists and is silently skipped otherwise. destroy releases the
 * client and forgets the listeners.
 */
package com.qihoo.videocloud.im.core;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.videocloud.im.api.QHVCChatRoomInfo;
import com.qihoo.videocloud.im.api.QHVCConnectionStatusListener;
import com.qihoo.videocloud.im.api.QHVCIMConstant;
import com.qihoo.videocloud.im.api.QHVCIMContext;
import com.qihoo.videocloud.im.api.QHVCIMMessage;
import com.qihoo.videocloud.im.api.QHVCIMUserInfo;
import com.qihoo.videocloud.im.api.QHVCMessageContent;
import com.qihoo.videocloud.im.api.QHVCOnReceiveMessageListener;
import com.qihoo.videocloud.im.api.QHVCResultCallback;
import com.qihoo.videocloud.im.api.QHVCSendMessageCallback;
import com.qihoo.videocloud.im.core.net.HttpUtil;
import com.qihoo.videocloud.im.core.net.ServerApi;
import com.qihoo.videocloud.im.core.rongcloud.RongCloudIM;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QHVCIMMagager implements QHVCIMConstant {
    /**
     * Created on the first getInstance call. The method is synchronized, so concurrent first calls
     * still produce a single instance.
     */
    private static QHVCIMMagager sInst = null;

    /**
     * Matched against the vendor name without regard to case, so "RongCloud" or "RONGCLOUD" also
     * selects the RongCloud backend.
     */
    private static String RONGCLOUDIM = "rongcloud";

    private Context mContext;
    private String mChannelId;
    /**
     * Starts empty, but init replaces it with the caller's map reference, which may be null.
     */
    private Map<String,Object> mParams = new HashMap<String, Object>();
    /**
     * Null until a connect succeeds in getting a token and the vendor matches. Every forwarding
     * method checks it before use.
     */
    private RongCloudIM mIMClient;

    /**
     * Both listeners are kept here so ones set before connect can be applied to the client that
     * connect creates later.
     */
    private QHVCConnectionStatusListener mQHVCConnectionStatusListener;
    private QHVCOnReceiveMessageListener mQHVCOnReceiveMessageListener;

    public static synchronized QHVCIMMagager getInstance() {
        if (sInst == null) {
            sInst = new QHVCIMMagager();
        }

        return sInst;
    }

    /**
     * Only stores the values and always returns ERROR_OK. mContext is handed to the backend's init
     * during connect.
     */
    public int init(final Context context, final String channelId, final Map<String, Object> params) {
        mContext = context;
        mChannelId = channelId;
        mParams = params;
        return ERROR_OK;
    }

    /**
     * After this, forwarding calls do nothing until the next connect. The listeners are cleared as
     * well, so they must be set again.
     */
    public void destroy() {
        if(mIMClient != null) {
            mIMClient.destroy();
            mIMClient = null;
        }

        mQHVCOnReceiveMessageListener = null;
        mQHVCConnectionStatusListener = null;
    }

    public void connect(final QHVCIMUserInfo user,
                        final QHVCIMContext imContext,
                        final String uSign,
                        final Map<String,Object> params,
                        final QHVCResultCallback<String> callback){
        // A null callback is allowed everywhere in this method; each error path checks it before
        // reporting.
        if(user == null || imContext == null) {
            if(callback != null) {
                callback.onError(ERROR_INVALID_PARAMETER);
            }
            return;
        }

        // The token request is asynchronous. Everything below runs when the HTTP response arrives,
        // not before connect returns.
        ServerApi.getToken(user, imContext, new HttpUtil.OnResponse(){
            @Override
            public void onResponse(int code, String body) {
                // Any status other than 200, such as 401 or 500, is reported as
                // ERROR_CONN_NOT_AUTHRORIZED, and the body is not read.
                if(code != HttpURLConnection.HTTP_OK) {
                    if(callback != null) {
                        callback.onError(ERROR_CONN_NOT_AUTHRORIZED);
                    }
                    return;
                }

                String appKey = imContext.getAppKey();
                String vendor = imContext.getVendor();
                String token;
                try {
                    // The body must be a JSON object with an "imToken" string. A malformed body or
                    // a missing key makes getString throw, which is reported as
                    // ERROR_INVALID_PARAMETER.
                    JSONObject jsonObj = new JSONObject(body);
                    token = jsonObj.getString("imToken");
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(callback != null) {
                        callback.onError(ERROR_INVALID_PARAMETER);
                    }
                    return;
                }

                // An empty or unrecognised vendor leaves mIMClient as it was. On a first connect
                // it stays null and the error branch below runs. If an earlier client exists, it
                // is reused.
                if(!TextUtils.isEmpty(vendor)) {
                    if (RONGCLOUDIM.compareToIgnoreCase(vendor) == 0) {
                        mIMClient = new RongCloudIM();
                    }
                }

                if(mIMClient != null) {
                    // The listeners are attached before init and connect, so status changes and
                    // messages during the connect attempt already reach them.
                    if(mQHVCConnectionStatusListener != null) {
                        mIMClient.setConnectionStatusListener(mQHVCConnectionStatusListener);
                    }

                    if(mQHVCOnReceiveMessageListener != null) {
                        mIMClient.setOnReceiveMessageListener(mQHVCOnReceiveMessageListener);
                    }

                    // mContext comes from init. Without a prior init call it is still null when
                    // passed here.
                    mIMClient.init(mContext, appKey, null);

                    // The caller's params are copied into a fresh map, so a null argument becomes
                    // an empty map and the backend never receives the caller's own map object.
                    Map<String,Object> newParams = new HashMap<>();
                    if(params != null) {
                        newParams.putAll(params);
                    }

                    // The backend reports the outcome of the connect through the same callback the
                    // caller passed in.
                    mIMClient.connect(user, token, newParams, callback);
                } else {
                    if(callback != null) {
                        callback.onError(ERROR_INVALID_PARAMETER);
                    }
                }
            }
        });
    }

    public void disconnect(final boolean isReceivePush) {
        if(mIMClient != null) {
            mIMClient.disconnect(isReceivePush);
        }
    }

    /**
     * The listener is stored first so a later connect applies it, and it is forwarded at once if a
     * client already exists.
     */
    public void setConnectionStatusListener(final QHVCConnectionStatusListener listener) {
        mQHVCConnectionStatusListener = listener;

        if(mIMClient == null) {
            return;
        }

        mIMClient.setConnectionStatusListener(listener);
    }

    /**
     * With no client yet, the call is dropped without invoking the callback, so a caller waiting
     * on it hears nothing. The forwarding methods below behave the same way.
     */
    public void joinChatRoom(final String roomId,
                             final int defMessageCount,
                             final QHVCResultCallback<String> callback) {
        if(mIMClient != null) {
            mIMClient.joinChatRoom(roomId, defMessageCount, callback);
        }
    }

    public void quitChatRoom(final QHVCResultCallback<String> callback) {
        if(mIMClient != null) {
            mIMClient.quitChatRoom(callback);
        }
    }

    public void getChatRoomInfo(final String roomId,
                                final int defMemberCount,
                                final QHVCChatRoomInfo.QHVCChatRoomMemberOrder order,
                                final QHVCResultCallback<QHVCChatRoomInfo> callback) {
        if(mIMClient != null) {
            mIMClient.getChatRoomInfo(roomId, defMemberCount, order, callback);
        }
    }

    public void sendChatRoomMessage(final String msgContent, final QHVCSendMessageCallback callback) {
        if(mIMClient != null) {
            mIMClient.sendChatRoomMessage(msgContent, callback);
        }
    }

    public void sendCommandMessage(final QHVCConversationType conversationType,
                                   final String targetId,
                                   final String json,
                                   final QHVCSendMessageCallback callback){
        if(mIMClient != null) {
            mIMClient.sendCommandMessage(conversationType, targetId, json, callback);
        }
    }

    /**
     * The paging arguments are passed unchanged to the backend, which returns the list through the
     * callback.
     */
    public void getHistoryMessages(final QHVCConversationType conversationType,
                                   final String targetId,
                                   final int oldestMessageId,
                                   final int count,
                                   final QHVCResultCallback<List<QHVCIMMessage>> callback) {
        if(mIMClient != null) {
            mIMClient.getHistoryMessages(conversationType, targetId, oldestMessageId, count, callback);
        }
    }

    public void sendMessage(final QHVCConversationType conversationType,
                            final String targetId,
                            final QHVCMessageContent content,
                            final String pushContent,
                            final QHVCSendMessageCallback callback) {
        if(mIMClient != null) {
            mIMClient.sendMessage(conversationType, targetId, content, pushContent, callback);
        }
    }

    public void deleteMessages(final int[] messageIds, final QHVCResultCallback<Boolean> callback) {
        if(mIMClient != null) {
            mIMClient.deleteMessages(messageIds, callback);
        }
    }

    /**
     * This overload removes a whole conversation by type and target, while the one above removes
     * messages by id.
     */
    public void deleteMessages(final QHVCConversationType conversationType,
                        final String targetId,
                        final QHVCResultCallback<Boolean> callback) {
        if(mIMClient != null) {
            mIMClient.deleteMessages(conversationType, targetId, callback);
        }
    }

    /**
     * The listener is forwarded before it is stored, the reverse of setConnectionStatusListener.
     * The end state is the same: the current client and any later client both receive it.
     */
    public void setOnReceiveMessageListener(final QHVCOnReceiveMessageListener listener) {
        if(mIMClient != null) {
            mIMClient.setOnReceiveMessageListener(listener);
        }

        mQHVCOnReceiveMessageListener = listener;
    }
}
