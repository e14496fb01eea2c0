package com.qihoo.videocloud.im.api;

/**
 * 消息接收监听器.所有接收到的消息、经过该监听器处理过后才仍然继续传递
 */
public interface QHVCOnReceiveMessageListener {

    /**
     * 消息接收的回调方法
     * @param message     收到的消息
     * @param left        还剩余的消息数，为 0 的时候可以停止网络了
     * @return            收到消息是否处理完成，true 表示覆盖默认后续操作，false 走默认后续操作
     */
    boolean onReceived(QHVCIMMessage message, int left);
}
