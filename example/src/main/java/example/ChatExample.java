/*
 * Takes one user through a whole chat session against a local ImServer: init, connect, join a
 * room, read the room's info, send a text and a command message, have the server publish a message
 * from bob, read and delete history, then quit and tear down. Every client callback and every
 * received message prints and bumps the shared answers counter. step(n) lets the main looper run
 * until n answers in total have arrived, so each stage starts only after the earlier ones have
 * answered. The step numbers are running totals, so adding or removing a call means shifting every
 * later number. The server is stopped in finally.
 */
package example;

import android.content.Context;
import android.net.Uri;

import com.qihoo.videocloud.im.api.QHVCChatRoomInfo;
import com.qihoo.videocloud.im.api.QHVCIMClient;
import com.qihoo.videocloud.im.api.QHVCIMConstant.QHVCConversationType;
import com.qihoo.videocloud.im.api.QHVCIMContext;
import com.qihoo.videocloud.im.api.QHVCIMMessage;
import com.qihoo.videocloud.im.api.QHVCIMUserInfo;
import com.qihoo.videocloud.im.api.QHVCResultCallback;
import com.qihoo.videocloud.im.api.QHVCSendMessageCallback;
import com.qihoo.videocloud.im.api.QHVCTextMessageContent;
import com.qihoo.videocloud.im.core.QHVCIMMagager;
import com.qihoo.videocloud.im.core.net.HttpUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.im.ImServer;

/** A chat session, against the vendor's server API stand-in that this example starts. */
public class ChatExample {
    private static final String KEY = "example-app-key";
    private static final String SECRET = "example-app-secret";
    private static final String ROOM = "room-1";
    /**
     * Atomic because it is bumped from callbacks and read in the waitFor loop.
     */
    private static final AtomicInteger answers = new AtomicInteger();
    /**
     * Each successful send overwrites it, so after step(5) it holds the id of whichever send
     * answered last.
     */
    private static int lastMessageId;

    private static <T> QHVCResultCallback<T> print(final String call) {
        return new QHVCResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                System.out.println(call + ": success " + describe(result));
                answers.incrementAndGet();
            }

            @Override
            public void onError(int errorCode) {
                System.out.println(call + ": error " + errorCode);
                answers.incrementAndGet();
            }
        };
    }

    private static QHVCSendMessageCallback printSent(final String call) {
        return new QHVCSendMessageCallback() {
            @Override
            public void onSuccess(QHVCIMMessage message) {
                // Set before the counter is bumped, so a step that sees the new count also sees
                // this id.
                lastMessageId = message.messageId;
                System.out.println(call + ": sent " + describe(message));
                answers.incrementAndGet();
            }

            @Override
            public void onProgress(QHVCIMMessage message, int progress) {
            }

            @Override
            public void onError(QHVCIMMessage message, int errorCode) {
                System.out.println(call + ": error " + errorCode);
                answers.incrementAndGet();
            }
        };
    }

    private static String describe(Object result) {
        if (result instanceof QHVCIMMessage) {
            QHVCIMMessage m = (QHVCIMMessage) result;
            // Text content shows its text, other content shows its class's simple name, and a
            // missing content shows null.
            Object body = m.content instanceof QHVCTextMessageContent ? ((QHVCTextMessageContent) m.content).message
                    : m.content == null ? null : m.content.getClass().getSimpleName();
            return "#" + m.messageId + " " + m.messageDirection + " " + m.conversationType + "/" + m.targetId
                    + " from " + m.senderUserId + ": " + body;
        }
        if (result instanceof QHVCChatRoomInfo) {
            QHVCChatRoomInfo info = (QHVCChatRoomInfo) result;
            return info.roomId + ", " + info.totalMemberCount + " member(s), first " + info.memberInfo.get(0).userId;
        }
        // Formats each message of a history list on its own indented line through the same method.
        if (result instanceof List) {
            StringBuilder text = new StringBuilder();
            for (Object message : (List<?>) result) {
                text.append("\n    ").append(describe(message));
            }
            return text.toString();
        }
        return String.valueOf(result);
    }

    private static void step(int answered) throws InterruptedException {
        // Waits at most 15 seconds, as Launcher.waitFor does, and throws if the total is not
        // reached by then.
        Launcher.waitFor(() -> answers.get() >= answered);
    }

    public static void run(Context context) throws Exception {
        ImServer server = new ImServer(KEY, SECRET);
        // Must be set before connect so that the token request goes to this server.
        System.setProperty("qhvc.im.tokenUrl", server.url("/user/getToken.json"));
        try {
            System.out.println("init: " + QHVCIMClient.init(context, "channel", null));
            QHVCIMClient.setConnectionStatusListener(status -> System.out.println("connection status: " + status));
            QHVCIMClient.setOnReceiveMessageListener((message, left) -> {
                System.out.println("received: " + describe(message));
                answers.incrementAndGet();
                return true;
            });
            QHVCIMClient.connect(new QHVCIMUserInfo("alice", "Alice", Uri.parse("http://img.example/alice.png")),
                    new QHVCIMContext(KEY, SECRET, "rongcloud"), "sign", null, print("connect"));
            step(1);
            QHVCIMClient.joinChatRoom(ROOM, 10, print("joinChatRoom"));
            step(2);
            QHVCIMClient.getChatRoomInfo(ROOM, 10, QHVCChatRoomInfo.QHVCChatRoomMemberOrder.CHAT_ROOM_MEMBER_ASC,
                    print("getChatRoomInfo"));
            QHVCIMClient.sendChatRoomMessage("hello, room", printSent("sendChatRoomMessage"));
            QHVCIMClient.sendCommandMessage(QHVCConversationType.CHATROOM, ROOM, "{\"op\":\"like\"}",
                    printSent("sendCommandMessage"));
            // The room info and the two sends add three answers to the two before, making 5.
            step(5);
            // The app's server has the server API publish bob's message to the room.
            String form = "fromUserId=bob&toChatroomId=" + ROOM + "&objectName=RC:TxtMsg&content="
                    + URLEncoder.encode("{\"content\":\"hi alice\"}", StandardCharsets.UTF_8);
            // Only the received message bumps the counter, not this HTTP answer, so step(6) waits
            // for bob's message to reach alice.
            new HttpUtil().post(server.url("/message/chatroom/publish.json"), HttpUtil.getRcHeader(KEY, SECRET), form,
                    (code, body) -> System.out.println("server publish: " + code + " " + body));
            step(6);
            QHVCIMMagager.getInstance().getHistoryMessages(QHVCConversationType.CHATROOM, ROOM, -1, 10,
                    print("getHistoryMessages"));
            step(7);
            // Removes the message in lastMessageId, the send that answered last, so the second
            // history read should lack it.
            QHVCIMMagager.getInstance().deleteMessages(new int[]{lastMessageId}, print("deleteMessages #" + lastMessageId));
            step(8);
            QHVCIMMagager.getInstance().getHistoryMessages(QHVCConversationType.CHATROOM, ROOM, -1, 10,
                    print("getHistoryMessages"));
            step(9);
            QHVCIMClient.quitChatRoom(print("quitChatRoom"));
            // Quitting answers as the tenth callback, and disconnect and destroy follow only after
            // it has arrived.
            step(10);
            QHVCIMClient.disconnect(false);
            QHVCIMClient.destroy();
            System.out.println("destroyed");
        } finally {
            // Runs even when a step times out, so the server never outlives the example.
            server.stop();
        }
    }
}
