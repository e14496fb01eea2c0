/*
 * Builds signed headers for the server API and sends form-encoded POSTs on a new thread, reporting
 * the status and body through a callback. getRcHeader draws a random nonce and a timestamp in
 * seconds. It then signs appSecret, nonce and timestamp with SHA-1 as lowercase hex. post sends
 * those headers as they are. Every failure in post becomes code -1 with an empty body, and the
 * callback runs on the worker thread, not on the caller's.
 */
package com.qihoo.videocloud.im.core.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class HttpUtil {

    public interface OnResponse {
        /**
         * The HTTP status and body; -1 and "" when no answer came.
         */
        void onResponse(int code, String body);
    }

    /**
     * Request headers, name to value.
     */
    public static class Header extends LinkedHashMap<String, String> {
    }

    /**
     * The server API's signed headers: Signature is the SHA-1 hex of appSecret + Nonce + Timestamp.
     */
    public static Header getRcHeader(String appKey, String appSecret) {
        // A new Random on each call gives a non-negative nonce below Integer.MAX_VALUE, sent as a
        // decimal string.
        String nonce = String.valueOf(new Random().nextInt(Integer.MAX_VALUE));
        // Milliseconds are cut to whole seconds, so 12345678 ms becomes "12345".
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        Header header = new Header();
        header.put("App-Key", appKey);
        header.put("Nonce", nonce);
        header.put("Timestamp", timestamp);
        // The three parts are joined with no separators, so a checker must rebuild the text in the
        // same order: secret, then nonce, then timestamp.
        header.put("Signature", sha1Hex(appSecret + nonce + timestamp));
        return header;
    }

    private static String sha1Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // SHA-1 over the UTF-8 bytes gives 20 bytes, so the hex string is always 40 characters
            // long.
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // The & 0xff turns a signed byte such as -1 into 255, so it prints as "ff", and
                // the %02x format pads 10 to "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, such as SHA-1 being unavailable, is rethrown unchecked, so getRcHeader
            // declares no checked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A form POST made off the calling thread; its status and body go to callback.
     */
    public void post(final String url, final Header header, final String body, final OnResponse callback) {
        // Each call starts its own thread, so several posts may finish in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These defaults survive whenever a step below throws.
                int code = -1;
                String answer = "";
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    // Connecting and reading each wait at most 10 seconds, and a timeout lands in
                    // the catch with code -1.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // The header map is optional. setRequestProperty replaces earlier values, so a
                    // Content-Type entry here overrides the form type set above.
                    if (header != null) {
                        for (Map.Entry<String, String> entry : header.entrySet()) {
                            conn.setRequestProperty(entry.getKey(), entry.getValue());
                        }
                    }
                    try (OutputStream out = conn.getOutputStream()) {
                        // A null body throws here and is reported as -1.
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    int status = conn.getResponseCode();
                    // For statuses of 400 and up, getInputStream throws, so the error stream is
                    // read instead. It may be null when no body came, which gives "".
                    InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    if (in != null) {
                        try (InputStream input = in) {
                            input.transferTo(bytes);
                        }
                    }
                    answer = bytes.toString(StandardCharsets.UTF_8.name());
                    // The code is set only after the body has been read in full, so a failure
                    // while reading reports -1 even when a status arrived.
                    code = status;
                } catch (Exception e) {
                    // No answer: -1 and "".
                }
                // The callback is optional and, when given, is called once per post, on this
                // worker thread.
                if (callback != null) {
                    callback.onResponse(code, answer);
                }
            }
        }, "HttpUtil-post").start();
    }
}
