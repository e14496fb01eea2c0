/*
 * Stand-in for the vendor IM's server API, on 127.0.0.1 (a free port). Every call is a form POST
 * signed for its app key and secret (App-Key, Nonce, Timestamp, and Signature, the SHA-1 hex of
 * secret + Nonce + Timestamp); an unsigned or wrongly signed call gets 401.
 * - /user/getToken.json (userId, name, portraitUri): a token the in-process IM service knows.
 * - /message/chatroom/publish.json (fromUserId, toChatroomId, objectName, content) and
 *   /message/private/publish.json (fromUserId, toUserId, objectName, content): another user's
 *   message, RC:TxtMsg {"content"}, RC:CmdMsg {"name","data"} or RC:ImgMsg {"imageUri"}.
 */
package stubs.im;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

public class ImServer {
    private final HttpServer mServer;
    private final String mAppKey;
    private final String mAppSecret;

    private interface Handler {
        JSONObject handle(Map<String, String> form) throws Exception;
    }

    public ImServer(String appKey, String appSecret) throws IOException {
        mAppKey = appKey;
        mAppSecret = appSecret;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The name and portraitUri form fields are ignored here, whereas the server API stores
        // them with the user.
        mServer.createContext("/user/getToken.json", ex -> serve(ex, form -> new JSONObject()
                .put("code", 200)
                .put("userId", form.get("userId"))
                .put("token", ImService.issueToken(form.get("userId")))));
        mServer.createContext("/message/chatroom/publish.json",
                ex -> serve(ex, form -> publish(form, Conversation.ConversationType.CHATROOM, form.get("toChatroomId"))));
        mServer.createContext("/message/private/publish.json",
                ex -> serve(ex, form -> publish(form, Conversation.ConversationType.PRIVATE, form.get("toUserId"))));
        mServer.start();
    }

    /** The address of one of the API's paths, such as "/user/getToken.json". */
    public String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    public void stop() {
        mServer.stop(0);
    }

    private static JSONObject publish(Map<String, String> form, Conversation.ConversationType type, String target)
            throws Exception {
        JSONObject content = new JSONObject(form.get("content"));
        MessageContent message;
        switch (form.get("objectName")) {
            case "RC:TxtMsg":
                message = TextMessage.obtain(content.getString("content"));
                break;
            case "RC:CmdMsg":
                message = CommandMessage.obtain(content.optString("name"), content.getString("data"));
                break;
            case "RC:ImgMsg":
                message = new ImageMessage(null, null, Uri.parse(content.getString("imageUri")), false);
                break;
            default:
                return new JSONObject().put("code", 400);
        }
        ImService.publish(form.get("fromUserId"), type, target, message);
        return new JSONObject().put("code", 200);
    }

    private void serve(HttpExchange exchange, Handler handler) throws IOException {
        int status = 200;
        String answer;
        try {
            String nonce = exchange.getRequestHeaders().getFirst("Nonce");
            String timestamp = exchange.getRequestHeaders().getFirst("Timestamp");
            if (!"POST".equals(exchange.getRequestMethod()) || !mAppKey.equals(exchange.getRequestHeaders().getFirst("App-Key"))
                    || !sha1(mAppSecret + nonce + timestamp).equals(exchange.getRequestHeaders().getFirst("Signature"))) {
                status = 401;
                answer = "{\"code\":401}";
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                answer = handler.handle(parseForm(body)).toString();
            }
        } catch (Exception e) {
            status = 400;
            answer = "{\"code\":400}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * A repeated field keeps only its last value here, so a publish that names several toUserId or
     * toChatroomId values reaches just one target, where the server API accepts several.
     */
    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
