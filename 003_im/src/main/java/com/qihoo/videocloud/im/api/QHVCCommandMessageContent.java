/*
 * Payload subclass that carries a command as a single text field.
 */
package com.qihoo.videocloud.im.api;

/**
 * 命令消息
 */
public class QHVCCommandMessageContent extends QHVCMessageContent {
    public String info;//json
}
