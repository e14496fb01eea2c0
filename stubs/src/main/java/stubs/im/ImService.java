/*
 * Stand-in for the vendor's IM cloud service, in process: the users it issued tokens to, its chat
 * rooms with their members, and the one client connected to it here.
 */
package stubs.im;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public final class ImService {
    private static final Map<String, String> sUserByToken = new HashMap<>();
    private static final Map<String, LinkedHashMap<String, Long>> sRooms = new HashMap<>();
    private static String sConnectedUser;
    private static Consumer<Message> sConnectedClient;

    private ImService() {
    }

    public static synchronized String issueToken(String userId) {
        String token = UUID.randomUUID().toString();
        sUserByToken.put(token, userId);
        return token;
    }

    /** The user the token was issued to, now connected with this receiver; null for an unknown token. */
    public static synchronized String connect(String token, Consumer<Message> client) {
        String userId = sUserByToken.get(token);
        if (userId != null) {
            sConnectedUser = userId;
            sConnectedClient = client;
        }
        return userId;
    }

    public static synchronized void disconnect(Consumer<Message> client) {
        if (sConnectedClient == client) {
            sConnectedUser = null;
            sConnectedClient = null;
        }
    }

    /** The first join creates the room. */
    public static synchronized void join(String roomId, String userId) {
        sRooms.computeIfAbsent(roomId, k -> new LinkedHashMap<>()).putIfAbsent(userId, System.currentTimeMillis());
    }

    /** False when the room doesn't exist. */
    public static synchronized boolean quit(String roomId, String userId) {
        LinkedHashMap<String, Long> members = sRooms.get(roomId);
        if (members == null) {
            return false;
        }
        members.remove(userId);
        return true;
    }

    /** Member to join time, in join order; null for an unknown room. */
    public static synchronized Map<String, Long> members(String roomId) {
        LinkedHashMap<String, Long> members = sRooms.get(roomId);
        return members == null ? null : new LinkedHashMap<>(members);
    }

    /**
     * Another user's message to a chat room or to a user: the connected client receives it when it
     * is that user, or a member of that room.
     */
    public static void publish(String fromUserId, Conversation.ConversationType type, String targetId,
                               MessageContent content) {
        Consumer<Message> client;
        String conversationTarget = targetId;
        synchronized (ImService.class) {
            client = sConnectedClient;
            if (client == null) {
                return;
            }
            if (type == Conversation.ConversationType.CHATROOM) {
                Map<String, Long> members = sRooms.get(targetId);
                if (members == null || !members.containsKey(sConnectedUser)) {
                    return;
                }
            } else if (targetId.equals(sConnectedUser)) {
                conversationTarget = fromUserId;
            } else {
                return;
            }
        }
        Message message = Message.obtain(conversationTarget, type, content);
        message.setSenderUserId(fromUserId);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setSentStatus(Message.SentStatus.SENT);
        message.setSentTime(System.currentTimeMillis());
        message.setReceivedTime(System.currentTimeMillis());
        client.accept(message);
    }
}
