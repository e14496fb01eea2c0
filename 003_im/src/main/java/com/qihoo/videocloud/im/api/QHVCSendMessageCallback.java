package com.qihoo.videocloud.im.api;

/**
 * 发送消息的回调接口.
 */
public interface QHVCSendMessageCallback {

    /**
     * 消息发送成功。
     * @param message 发送成功的消息。
     */
    void onSuccess(QHVCIMMessage message);

    /**
     * 消息发送到SDK时调用，并获取发送进度的回调。
     * @param message 发送消息的实体。
     * @param progress 发送进度。
     */
    void onProgress(QHVCIMMessage message, int progress);

    /**
     * 消息发送失败。
     * @param message 发送失败的消息。
     * @param errorCode 发送失败的原因。
     */
    void onError(QHVCIMMessage message, int errorCode);
}
