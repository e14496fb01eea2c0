package com.qihoo.videocloud.p2p;

/**
 * Result of P2PServer.cancelTask, with the tag of who answered.
 */
public interface CancelTaskCallback {
    void onCallback(int code, String tag);
}
