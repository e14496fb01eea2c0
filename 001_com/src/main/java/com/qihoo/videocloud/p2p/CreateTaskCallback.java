package com.qihoo.videocloud.p2p;

/**
 * Result of P2PServer.createTask: code 0 with the url to play, or an error code with the original
 * url. tag names who answered ("common" or the P2P core's name).
 */
public interface CreateTaskCallback {
    void onCallback(int code, String url, String tag);
}
