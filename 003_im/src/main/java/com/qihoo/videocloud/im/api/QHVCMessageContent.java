/*
 * Base type for message payloads. The text, command and image contents extend it and inherit
 * userInfo.
 */
package com.qihoo.videocloud.im.api;

public class QHVCMessageContent {
    public QHVCIMUserInfo userInfo;
}
