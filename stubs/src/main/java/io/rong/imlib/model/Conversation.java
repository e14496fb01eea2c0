/* Stand-in for the vendor IM client library's conversation types. */
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        NONE,
        PRIVATE,
        CHATROOM,
        SYSTEM
    }
}
