/*
 * Robolectric tests for the JPlayer native bridge. They check the order in which its libraries
 * load and how LocalSoLoadManager handles a library that fails to load. They also run an open,
 * play, surface and close cycle whose messages are collected through a PlayerCallback. The
 * callback records only onPlayerMsg, as "type/msg/errorType", and its other methods do nothing.
 * open fills in the arguments the tests keep fixed, so each call differs only in its url.
 */
package com.qihoo.livecloud.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.play.jni.JPlayer;
import com.qihoo.livecloud.tools.LocalSoLoadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JPlayerTest {
    /**
     * Each onPlayerMsg call in arrival order, compared in full at the end of the playback test.
     */
    private final List<String> messages = new ArrayList<>();

    private final PlayerCallback callback = new PlayerCallback() {
        @Override
        public void onPlayerMsg(int handle, int msgType, long msg, long errorType, int linkTime) {
            messages.add(msgType + "/" + msg + "/" + errorType);
        }

        @Override
        public void onUpdateStatus(int handle, int state, int serverTime, int initTime, int bufferCount,
                                   int bufferStartTime, int audioSample, int audioChannel, int audioFormat, int playerFlag) {
        }

        @Override
        public void onUpdateGPPlayState(int handle, long gpDownloadSize, long gdDownloadSize, long gpNetworkTime) {
        }

        @Override
        public void onMessage(int what, int type, int what1, int bufferCount, int bufferStartTime,
                              long audioRenderNumber, long videoRenderNumber) {
        }

        @Override
        public void onUserDefineData(int handle, byte[] data, int length) {
        }

        @Override
        public int onPacketCallBack(int handle, int type, int size) {
            // Returns 0 for every packet, because the playback test checks only messages and logs.
            return 0;
        }

        @Override
        public void onSeiMeta(int handle, long pts, String data, int length) {
        }
    };

    private static int open(JPlayer player, String url) {
        return player.open(url, "live", "flv", "", 0, 0, 0, 0, "1.0", 0);
    }

    @Test
    public void librariesLoadInOrderOnFirstUse() {
        // libjplayer needs libtranscore and libviewer: loaded in another order, its natives would
        // not link.
        assertEquals("jplayer stand-in 1.0", JPlayer.getNativeVersion());
        assertEquals(0, JPlayer.init());
    }

    @Test
    public void aLibraryThatFailsIsLoggedAndTheRestStillLoad() {
        ShadowLog.clear();
        // viewer is listed twice and no_such_library cannot load. Exactly one failure line is
        // expected for it, and loading carries on past it.
        LocalSoLoadManager.getInstance().loadSo(new String[]{"no_such_library", "viewer", "viewer"});
        assertEquals(1, ShadowLog.getLogsForTag("LocalSoLoadManager").stream()
                .filter(l -> l.msg.equals("loading no_such_library failed")).count());
    }

    @Test
    public void playbackMessagesReachThePlayerCallback() {
        JPlayer.init();
        JPlayer player = new JPlayer();
        // An empty url gives a negative result, while a real url gives a positive handle that
        // every later call uses.
        assertTrue(open(player, "") < 0);
        int handle = open(player, "rtmp://live.example/stream");
        assertTrue(handle > 0);
        // On an open handle the callback is accepted with 0, and after close the same call returns
        // -1.
        assertEquals(0, player.setPlayerCallback(handle, callback));
        // Starting playback sends the start-success message, which is the first expected entry.
        player.startLive(handle);
        // A Surface over a SurfaceTexture gives setSurface a real object, whose hashCode then
        // shows in the log.
        Surface surface = new Surface(new SurfaceTexture(0));
        // Clears earlier logs, so the JPlayer tag must hold only the two setSurface lines, even
        // though stop and close follow.
        ShadowLog.clear();
        // Setting and then clearing the surface each send a DVRENDER message with
        // DEVICE_RENDER_SURFACE_CHANGE as msg and 1 or 0 as errorType.
        JPlayer.setSurface("PlayerView", handle, surface);
        JPlayer.setSurface("PlayerView", handle, null);
        player.stop(handle);
        player.close(handle, 0);
        assertEquals(-1, player.setPlayerCallback(handle, callback));
        JPlayer.uninit();
        int surfaceChange = PlayerCallback.DEVICE_RENDER_SURFACE_CHANGE;
        // uninit must add no message after close, so the list holds the start message and the two
        // surface changes, in order.
        assertEquals(List.of(PlayerCallback.JPLAYER_MSG_START_SUCCESS + "/0/0",
                PlayerCallback.JPLAYER_MSG_DVRENDER + "/" + surfaceChange + "/1",
                PlayerCallback.JPLAYER_MSG_DVRENDER + "/" + surfaceChange + "/0"), messages);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("JPlayer");
        assertEquals(2, logs.size());
        assertTrue(logs.get(0).msg.contains("hashCode=" + surface.hashCode() + " from=PlayerView"));
        assertTrue(logs.get(1).msg.startsWith("setSurface sur=null handle=" + handle + " from=PlayerView"));
    }
}
