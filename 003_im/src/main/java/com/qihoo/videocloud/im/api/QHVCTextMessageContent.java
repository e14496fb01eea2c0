/*
 * Payload subclass that holds the plain text in its message field.
 */
package com.qihoo.videocloud.im.api;

/**
 * 文本消息
 */
public class QHVCTextMessageContent extends QHVCMessageContent {
    public String message;
}
