/*
 * Plain holder for a chat room query result: the room id, total member count, the member order
 * asked for, and the list of members returned.
 */
package com.qihoo.videocloud.im.api;

import java.util.List;

public class QHVCChatRoomInfo {

    public enum QHVCChatRoomMemberOrder{
        CHAT_ROOM_MEMBER_ASC(1),//顺序
        CHAT_ROOM_MEMBER_DESC(2);//倒序

        int value;

        QHVCChatRoomMemberOrder(int value) {
            this.value = value;
        }
    }

    public String roomId;
    public int totalMemberCount;
    public QHVCChatRoomMemberOrder order;
    public List<QHVCChatRoomMemberInfo> memberInfo;
}
