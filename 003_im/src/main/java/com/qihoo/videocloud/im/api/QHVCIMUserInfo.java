package com.qihoo.videocloud.im.api;

import android.net.Uri;

/**
 * The user that connects, and the sender carried by a message body.
 */
public class QHVCIMUserInfo {
    private final String userId;
    private final String name;
    private final Uri portraitUri;

    public QHVCIMUserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }
}
