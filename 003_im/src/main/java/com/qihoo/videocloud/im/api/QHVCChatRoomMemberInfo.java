/*
 * Plain data holder for one chat room member's id and join time.
 */
package com.qihoo.videocloud.im.api;

public class QHVCChatRoomMemberInfo {
    public String userId;
    public long joinTime;           //加入时间
}
