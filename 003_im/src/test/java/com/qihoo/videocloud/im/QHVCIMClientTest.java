/*
 * Runs QHVCIMClient and QHVCIMMagager end to end under Robolectric against one ImServer per class,
 * whose token URL is put in the qhvc.im.tokenUrl system property before any connect. Every client
 * callback appends its success value or its error code to the shared results list, so the list
 * mixes types. Assertions pick items by index and rely on the order in which callbacks fire. await
 * polls that list while draining the main looper so that callbacks posted there run. tearDown
 * disconnects and destroys the client after each test, so every test calls init again.
 */
package com.qihoo.videocloud.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import com.qihoo.videocloud.im.api.QHVCChatRoomInfo;
import com.qihoo.videocloud.im.api.QHVCCommandMessageContent;
import com.qihoo.videocloud.im.api.QHVCConnectionStatusListener.QHVCConnectionStatus;
import com.qihoo.videocloud.im.api.QHVCIMClient;
import com.qihoo.videocloud.im.api.QHVCIMConstant.QHVCConversationType;
import com.qihoo.videocloud.im.api.QHVCIMContext;
import com.qihoo.videocloud.im.api.QHVCIMMessage;
import com.qihoo.videocloud.im.api.QHVCIMUserInfo;
import com.qihoo.videocloud.im.api.QHVCResultCallback;
import com.qihoo.videocloud.im.api.QHVCSendMessageCallback;
import com.qihoo.videocloud.im.api.QHVCTextMessageContent;
import com.qihoo.videocloud.im.core.IMLogger;
import com.qihoo.videocloud.im.core.QHVCIMMagager;
import com.qihoo.videocloud.im.core.QHVCImageMessageContent;
import com.qihoo.videocloud.im.core.net.HttpUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.im.ImServer;

@RunWith(RobolectricTestRunner.class)
public class QHVCIMClientTest {
    /**
     * The server is built with this key and secret, and both the client context and the signed
     * publish requests reuse them.
     */
    private static final String KEY = "app-key";
    private static final String SECRET = "app-secret";
    /**
     * Started once before all tests and stopped after them, so rooms and users persist across
     * tests, which is why each test uses its own user and room names.
     */
    private static ImServer server;

    /**
     * Synchronized because callbacks arrive both on worker threads and on the main looper.
     */
    private final List<Object> results = Collections.synchronizedList(new ArrayList<>());

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ImServer(KEY, SECRET);
        System.setProperty("qhvc.im.tokenUrl", server.url("/user/getToken.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void tearDown() {
        // The order is disconnect, then destroy, so the next test's init and connect start from a
        // fresh client.
        QHVCIMClient.disconnect(false);
        QHVCIMClient.destroy();
    }

    private void await(int count) throws InterruptedException {
        // The deadline is 10 seconds, and on timeout the assertion message shows what had arrived
        // so far.
        long end = System.currentTimeMillis() + 10000;
        while (results.size() < count) {
            assertTrue("timed out with " + results, System.currentTimeMillis() < end);
            // Under Robolectric the main looper only runs queued work when idled, so without this
            // call callbacks posted to the main thread would never fire.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Records either the success value, such as a user id, room id, info, list or boolean, or the
     * int error code.
     */
    private <T> QHVCResultCallback<T> result() {
        return new QHVCResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                results.add(result);
            }

            @Override
            public void onError(int errorCode) {
                results.add(errorCode);
            }
        };
    }

    private QHVCSendMessageCallback sent() {
        return new QHVCSendMessageCallback() {
            @Override
            public void onSuccess(QHVCIMMessage message) {
                results.add(message);
            }

            @Override
            public void onProgress(QHVCIMMessage message, int progress) {
            }

            @Override
            public void onError(QHVCIMMessage message, int errorCode) {
                results.add(errorCode);
            }
        };
    }

    private void connect(String userId, String secret, String vendor) {
        QHVCIMClient.init(RuntimeEnvironment.getApplication(), "channel", null);
        QHVCIMClient.connect(new QHVCIMUserInfo(userId, userId + " name", Uri.parse("http://img.example/" + userId + ".png")),
                new QHVCIMContext(KEY, secret, vendor), "sign", null, result());
    }

    /** Connects userId and joins roomId; results then holds their two answers. */
    private void joinAs(String userId, String roomId) throws InterruptedException {
        connect(userId, SECRET, "rongcloud");
        await(1);
        QHVCIMClient.joinChatRoom(roomId, 10, result());
        await(2);
        // A successful connect answers with the user id and a successful join answers with the
        // room id, for example ["erin", "room-send"].
        assertEquals(List.of(userId, roomId), results);
    }

    /** Has the server publish a message; it is delivered before the server answers. */
    private void publish(String path, String form) throws InterruptedException {
        // A separate list is used because the server's HTTP answer is not a client callback and
        // must not shift the indexes in results.
        List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
        new HttpUtil().post(server.url(path), HttpUtil.getRcHeader(KEY, SECRET), form, (code, body) -> codes.add(code));
        long end = System.currentTimeMillis() + 10000;
        // On the deadline the loop just ends, and the assertion below then fails with an empty
        // list.
        while (codes.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Only a 200 counts. Since delivery precedes the answer, received messages are already
        // there when this returns.
        assertEquals(List.of(200), codes);
    }

    private static String content(String json) {
        // Form-encodes the JSON for the content field, for example {"a":1} becomes
        // %7B%22a%22%3A1%7D.
        return URLEncoder.encode(json, StandardCharsets.UTF_8);
    }

    @Test
    public void connectAndDisconnectReportTheirStatus() throws Exception {
        List<QHVCConnectionStatus> statuses = Collections.synchronizedList(new ArrayList<>());
        QHVCIMClient.setConnectionStatusListener(statuses::add);
        connect("alice", SECRET, "RongCloud");
        await(1);
        assertEquals("alice", results.get(0));
        QHVCIMClient.disconnect(true);
        assertEquals(List.of(QHVCConnectionStatus.CONNECTING, QHVCConnectionStatus.CONNECTED,
                QHVCConnectionStatus.DISCONNECTED), statuses);
        QHVCIMClient.joinChatRoom("room", 10, result());
        await(2);
        assertEquals(QHVCIMClient.ERROR_NETWORK, results.get(1));
    }

    @Test
    public void connectRejectsBadArgumentsSecretsAndVendors() throws Exception {
        // A null user and a null context each answer 2 and are expected first. The wrong secret
        // gives 1002, and vendor "other" gives 2, so the expected list is [2, 2, 1002, 2].
        QHVCIMClient.connect(null, new QHVCIMContext(KEY, SECRET, "rongcloud"), "sign", null, result());
        QHVCIMClient.connect(new QHVCIMUserInfo("u", "n", Uri.EMPTY), null, "sign", null, result());
        connect("mallory", "wrong", "rongcloud");
        await(3);
        connect("carol", SECRET, "other");
        await(4);
        assertEquals(List.of(2, 2, 1002, 2), results);
    }

    @Test
    public void roomAndMessageCallsBeforeConnectCallNothingBack() throws Exception {
        // None of these calls made before any connect may produce a callback, so results must stay
        // empty.
        QHVCIMClient.joinChatRoom("room", 10, result());
        QHVCIMClient.quitChatRoom(result());
        QHVCIMClient.getChatRoomInfo("room", 10, QHVCChatRoomInfo.QHVCChatRoomMemberOrder.CHAT_ROOM_MEMBER_ASC, result());
        QHVCIMClient.sendChatRoomMessage("hi", sent());
        QHVCIMClient.sendCommandMessage(QHVCConversationType.PRIVATE, "bob", "{}", sent());
        // The sleep followed by idle gives stray callbacks from threads or the looper a chance to
        // arrive before the check.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
    }

    @Test
    public void joinRoomInfoAndQuit() throws Exception {
        // Indexes 0 and 1 hold the join answers, 2 holds the info and 3 the error for the unknown
        // room. The test assumes the two info calls answer in call order.
        joinAs("dave", "room-info");
        QHVCIMClient.getChatRoomInfo("room-info", 10, QHVCChatRoomInfo.QHVCChatRoomMemberOrder.CHAT_ROOM_MEMBER_DESC, result());
        QHVCIMClient.getChatRoomInfo("no-such-room", 10, QHVCChatRoomInfo.QHVCChatRoomMemberOrder.CHAT_ROOM_MEMBER_ASC, result());
        await(4);
        QHVCChatRoomInfo info = (QHVCChatRoomInfo) results.get(2);
        assertEquals("room-info", info.roomId);
        // Only dave has joined room-info, so the count is 1 and he is first under either order,
        // with a joinTime above 0.
        assertEquals(1, info.totalMemberCount);
        assertEquals(QHVCChatRoomInfo.QHVCChatRoomMemberOrder.CHAT_ROOM_MEMBER_DESC, info.order);
        assertEquals("dave", info.memberInfo.get(0).userId);
        assertTrue(info.memberInfo.get(0).joinTime > 0);
        assertEquals(QHVCIMClient.ERROR_CHATROOM_IS_EXIST, results.get(3));
        // Quitting answers with the room id. A later room send then fails with
        // ERROR_CHATROOM_NOT_IN instead of producing no callback.
        QHVCIMClient.quitChatRoom(result());
        await(5);
        assertEquals("room-info", results.get(4));
        QHVCIMClient.sendChatRoomMessage("after quit", sent());
        await(6);
        assertEquals(QHVCIMClient.ERROR_CHATROOM_NOT_IN, results.get(5));
    }

    @Test
    public void sendChatRoomAndCommandMessages() throws Exception {
        joinAs("erin", "room-send");
        QHVCIMClient.sendChatRoomMessage("hello room", sent());
        QHVCIMClient.sendCommandMessage(QHVCConversationType.PRIVATE, "frank", "{\"op\":\"like\"}", sent());
        await(4);
        QHVCIMMessage text = (QHVCIMMessage) results.get(2);
        assertEquals("hello room", ((QHVCTextMessageContent) text.content).message);
        assertEquals("erin", text.content.userInfo.getUserId());
        assertEquals(QHVCConversationType.CHATROOM, text.conversationType);
        assertEquals("room-send", text.targetId);
        assertEquals(QHVCIMMessage.SentStatus.SENT, text.sentStatus);
        assertEquals(QHVCIMMessage.MessageDirection.SEND, text.messageDirection);
        QHVCIMMessage command = (QHVCIMMessage) results.get(3);
        assertEquals("{\"op\":\"like\"}", ((QHVCCommandMessageContent) command.content).info);
        assertEquals("frank", command.targetId);
        assertTrue(command.messageId > text.messageId);
    }

    @Test
    public void incomingTextCommandAndImageArriveAsTheirTypes() throws Exception {
        List<QHVCIMMessage> received = Collections.synchronizedList(new ArrayList<>());
        QHVCIMClient.setOnReceiveMessageListener((message, left) -> received.add(message));
        joinAs("grace", "room-in");
        publish("/message/chatroom/publish.json", "fromUserId=heidi&toChatroomId=room-in&objectName=RC:TxtMsg&content="
                + content("{\"content\":\"hi grace\"}"));
        // The data field is itself a JSON string, so it arrives unescaped as the command's info
        // {"id":7}. For a private message targetId is the sender, heidi.
        publish("/message/private/publish.json", "fromUserId=heidi&toUserId=grace&objectName=RC:CmdMsg&content="
                + content("{\"name\":\"gift\",\"data\":\"{\\\"id\\\":7}\"}"));
        // The image's imageUri field becomes the content's mRemoteUri.
        publish("/message/private/publish.json", "fromUserId=heidi&toUserId=grace&objectName=RC:ImgMsg&content="
                + content("{\"imageUri\":\"http://img.example/cat.jpg\"}"));
        assertEquals(3, received.size());
        assertEquals("hi grace", ((QHVCTextMessageContent) received.get(0).content).message);
        assertEquals(QHVCConversationType.CHATROOM, received.get(0).conversationType);
        assertEquals("heidi", received.get(0).senderUserId);
        assertEquals(QHVCIMMessage.MessageDirection.RECEIVE, received.get(0).messageDirection);
        assertEquals("{\"id\":7}", ((QHVCCommandMessageContent) received.get(1).content).info);
        assertEquals("heidi", received.get(1).targetId);
        assertEquals(Uri.parse("http://img.example/cat.jpg"), ((QHVCImageMessageContent) received.get(2).content).mRemoteUri);
    }

    @Test
    public void managerHistorySendAndDelete() throws Exception {
        // Indexes 2 to 4 hold the three sent messages in send order, so index 4 is "three" and its
        // id is used as the starting point.
        joinAs("ivan", "room-history");
        QHVCIMMagager manager = QHVCIMMagager.getInstance();
        for (String text : new String[]{"one", "two", "three"}) {
            QHVCTextMessageContent content = new QHVCTextMessageContent();
            content.message = text;
            manager.sendMessage(QHVCConversationType.CHATROOM, "room-history", content, null, sent());
        }
        await(5);
        int newest = ((QHVCIMMessage) results.get(4)).messageId;
        // Starting from the newest id returns only older messages, newest first, so the list is
        // "two", "one".
        manager.getHistoryMessages(QHVCConversationType.CHATROOM, "room-history", newest, 10, result());
        await(6);
        List<?> older = (List<?>) results.get(5);
        assertEquals(List.of("two", "one"), texts(older));
        // Deletes "two", the first of that list. A start of -1 then reads from the latest message
        // and gives "three", "one", with index 6 holding true.
        manager.deleteMessages(new int[]{((QHVCIMMessage) older.get(0)).messageId}, result());
        manager.getHistoryMessages(QHVCConversationType.CHATROOM, "room-history", -1, 10, result());
        await(8);
        assertEquals(true, results.get(6));
        assertEquals(List.of("three", "one"), texts((List<?>) results.get(7)));
        // Deleting the whole conversation leaves an empty history, at index 9 after the delete's
        // answer at 8.
        manager.deleteMessages(QHVCConversationType.CHATROOM, "room-history", result());
        manager.getHistoryMessages(QHVCConversationType.CHATROOM, "room-history", -1, 10, result());
        await(10);
        assertEquals(List.of(), results.get(9));
    }

    /**
     * Expects every message to carry text content and fails on any other kind.
     */
    private static List<String> texts(List<?> messages) {
        List<String> texts = new ArrayList<>();
        for (Object message : messages) {
            texts.add(((QHVCTextMessageContent) ((QHVCIMMessage) message).content).message);
        }
        return texts;
    }

    @Test
    public void logLevelDropsLowerLevels() {
        try {
            IMLogger.setLogLevel(IMLogger.LOG_LEVEL_WARN);
            IMLogger.setLogLevel(7);
            ShadowLog.clear();
            IMLogger.i("IMTest", "info %d", 1);
            IMLogger.w("IMTest", "warn %d", 2);
            assertEquals(1, ShadowLog.getLogsForTag("IMTest").size());
            assertEquals(Log.WARN, ShadowLog.getLogsForTag("IMTest").get(0).type);
            assertTrue(ShadowLog.getLogsForTag("IMTest").get(0).msg.endsWith(")warn 2"));
        } finally {
            // Restores TRACE so that later tests log everything.
            IMLogger.setLogLevel(IMLogger.LOG_LEVEL_TRACE);
        }
    }
}
