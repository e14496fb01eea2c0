/*
 * Image message payload that holds isFull and three Uri fields: mThumUri, mLocalUri and
 * mRemoteUri.
 */
package com.qihoo.videocloud.im.core;

import android.net.Uri;

import com.qihoo.videocloud.im.api.QHVCMessageContent;

public class QHVCImageMessageContent extends QHVCMessageContent {

    public boolean isFull;
    public Uri mThumUri;
    public Uri mLocalUri;
    public Uri mRemoteUri;
}
