/*
 * Requests a messaging token for a user by posting form-encoded user fields to a token endpoint,
 * then rewrites the JSON reply into an object holding imToken and userId for the caller's
 * callback. The endpoint comes from the system property qhvc.im.tokenUrl, or the default URL when
 * unset. Request headers are built from the context's app key and secret. The callback may be
 * null.
 */
package com.qihoo.videocloud.im.core.net;

import android.net.Uri;

import com.qihoo.videocloud.im.api.QHVCIMContext;
import com.qihoo.videocloud.im.api.QHVCIMUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi {

    public static void getToken(final QHVCIMUserInfo user, QHVCIMContext imContext, final HttpUtil.OnResponse callback) {

        // Missing user or context reports code -1 with an empty body and sends no request.
        if (user == null || imContext == null) {
            if (callback != null)
                callback.onResponse(-1, "");
            return;
        }

        String HTTP_GET_TOKEN = System.getProperty("qhvc.im.tokenUrl", "https://api.cn.ronghub.com/user/getToken.json");
        HttpUtil.Header header = HttpUtil.getRcHeader(imContext.getAppKey(), imContext.getAppSecret());

        // Each field is URI-encoded; getPortraitUri() must return non-null because toString is
        // called on it.
        String body = "userId=" + Uri.encode(user.getUserId()) + "&name=" + Uri.encode(user.getName()) + "&portraitUri=" + Uri.encode(user.getPortraitUri().toString());

        HttpUtil httpUtil = new HttpUtil();

        httpUtil.post(HTTP_GET_TOKEN, header, body, new HttpUtil.OnResponse() {
            @Override
            public void onResponse(int code, String body) {
                String token;
                try {
                    JSONObject jsonObj = new JSONObject(body);
                    // A body that isn't JSON or has no token string is passed to the callback
                    // unchanged with its code.
                    token = jsonObj.getString("token");
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onResponse(code, body);
                    }
                    return;
                }

                // For example, a reply {"token":"abc"} for user u1 becomes
                // {"imToken":"abc","userId":"u1"}; if building fails, the callback gets an empty
                // string.
                String result = "";
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("imToken", token);
                    jsonObj.put("userId", user.getUserId());
                    result = jsonObj.toString();
                } catch (JSONException e) {
                }
                if (callback != null) {
                    callback.onResponse(code, result);
                }
            }
        });

    }
}
