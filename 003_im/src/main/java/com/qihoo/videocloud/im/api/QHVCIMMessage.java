/*
 * One IM message as a plain data object. It holds routing data (target, conversation type,
 * sender), send and receive timestamps, direction, sent state, received state and a payload.
 * Received state is a bit mask wrapped by ReceivedStatus, which copies each bit into a boolean so
 * readers can query it without masking.
 */
package com.qihoo.videocloud.im.api;

public class QHVCIMMessage {

    /**
     * 发送消息状态
     */
    public enum SentStatus {
        SENDING,      //发送中

        FAILED,              //发送失败

        SENT,                //发送成功

        RECEIVED,            //已接收

        READ,                //已读

        DESTROYED,           //已销毁

        CANCELED;            //已取消
    }


    /**
     * 消息接收状态
     */
    public static class ReceivedStatus {

        /**
         * Each constant is a distinct single bit, so the states combine with OR. For example, a
         * flag of 0x05 means READ and DOWNLOADED.
         */
        private static final int READ = 0x01;

        private static final int LISTENED = 0x02;

        private static final int DOWNLOADED = 0x04;

        private static final int RETRIEVED = 0x08;

        private static final int MULTIPLERECEIVE = 0x10;

        /**
         * Starts at 0 (no state set). The constructor overwrites it, and each setter then ORs in
         * one bit.
         */
        private int flag = 0;

        private boolean isRead = false;
        private boolean isListened = false;
        private boolean isDownload = false;
        private boolean isRetrieved = false;
        private boolean isMultipleReceive = false;


        /**
         * Decodes every known bit of the given mask into its boolean. Unknown bits stay in flag
         * and are returned by getFlag, but they have no getter.
         */
        public ReceivedStatus(int flag) {
            this.flag = flag;
            this.isRead = (flag & READ) == READ;
            this.isListened = (flag & LISTENED) == LISTENED;
            this.isDownload = (flag & DOWNLOADED) == DOWNLOADED;
            this.isRetrieved = (flag & RETRIEVED) == RETRIEVED;
            this.isMultipleReceive = (flag & MULTIPLERECEIVE) == MULTIPLERECEIVE;
        }

        public int getFlag() {
            return flag;
        }

        public boolean isRead() {
            return isRead;
        }

        /**
         * Each setter updates both the mask and its boolean so the two stay in step. No method
         * clears a bit once it is set.
         */
        public void setRead() {
            flag |= READ;
            isRead = true;
        }

        public boolean isListened() {
            return isListened;
        }

        public void setListened() {
            flag |= LISTENED;
            isListened = true;
        }

        public boolean isDownload() {
            return isDownload;
        }

        public void setDownload() {
            flag |= DOWNLOADED;
            isDownload = true;
        }

        public boolean isRetrieved() {
            return isRetrieved;
        }

        public void setRetrieved() {
            flag |= RETRIEVED;
            isRetrieved = true;
        }

        public boolean isMultipleReceive() {
            return isMultipleReceive;
        }

        public void setMultipleReceive() {
            flag |= MULTIPLERECEIVE;
            isMultipleReceive = true;
        }
    }

    /**
     * 消息方向
     */
    public enum MessageDirection {
        SEND,
        RECEIVE,
    }

    /**
     * Holds a numeric id. The id arrays passed to IMInterface.deleteMessages use the same int
     * type.
     */
    public int messageId;                                                  //消息ID
    public String targetId;                                                //目标ID
    public QHVCIMConstant.QHVCConversationType conversationType;           //会话类型
    public String senderUserId;                                            //发送用户ID
    public String extra;                                                   //附加内容
    public ReceivedStatus receivedStatus;                                  //接收者状态
    public long sentTime;                                                  //发送时间
    public long receivedTime;                                              //接收时间
    public MessageDirection messageDirection;                              //消息方向
    public SentStatus sentStatus;                                          //发送者状态
    /**
     * The declared type is the base content class. The concrete subclass (text, command or image)
     * carries the actual payload fields.
     */
    public QHVCMessageContent content;                                     //消息体
}
