/*
 * Listener for the IM client's connection state, which arrives as one of seven enum values through
 * onChanged.
 */
package com.qihoo.videocloud.im.api;

/**
 * Connection state changes of the IM client.
 */
public interface QHVCConnectionStatusListener {

    enum QHVCConnectionStatus {
        CONNECTED,
        CONNECTING,
        DISCONNECTED,
        KICKED_OFFLINE_BY_OTHER_CLIENT,
        NETWORK_UNAVAILABLE,
        SERVER_INVALID,
        TOKEN_INCORRECT
    }

    void onChanged(QHVCConnectionStatus status);
}
