/*
 * Drives the JPlayer native bridge through one live session: init, open an RTMP URL to get a
 * handle, register callbacks, attach a surface, start, detach, stop, close, uninit. The int handle
 * returned by open names the stream in every later instance call and in the static setSurface. Of
 * the callbacks, only onPlayerMsg prints. The others do nothing, and onPacketCallBack returns 0.
 * Static init comes first and static uninit last, after the handle is closed.
 */
package example;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.play.jni.JPlayer;

/** A live playback through the player's JNI bridge. */
public class PlayerExample {

    public static void run() {
        // Prints init's result together with the native version before any player is made.
        System.out.println("init: " + JPlayer.init() + " (" + JPlayer.getNativeVersion() + ")");
        JPlayer player = new JPlayer();
        // The returned handle is printed and passed to every later call for this stream.
        int handle = player.open("rtmp://live.example/stream", "live", "flv", "", 0, 0, 0, 0, "1.0", 0);
        System.out.println("open: handle " + handle);
        // Registered before the surface is set and playback starts, so messages from startLive
        // reach this callback.
        System.out.println("setPlayerCallback: " + player.setPlayerCallback(handle, new PlayerCallback() {
            @Override
            public void onPlayerMsg(int handle, int msgType, long msg, long errorType, int linkTime) {
                // Prints the handle, type, message and error type, and leaves linkTime out.
                System.out.println("  onPlayerMsg handle=" + handle + " msgType=" + msgType + " msg=" + msg
                        + " errorType=" + errorType);
            }

            @Override
            public void onUpdateStatus(int handle, int state, int serverTime, int initTime, int bufferCount,
                                       int bufferStartTime, int audioSample, int audioChannel, int audioFormat,
                                       int playerFlag) {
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
                return 0;
            }

            @Override
            public void onSeiMeta(int handle, long pts, String data, int length) {
            }
        }));
        System.out.println("setSurface(surface):");
        // The Surface wraps a SurfaceTexture, so no view is needed. It is attached before
        // startLive.
        JPlayer.setSurface("PlayerExample", handle, new Surface(new SurfaceTexture(0)));
        System.out.println("startLive:");
        player.startLive(handle);
        System.out.println("setSurface(null):");
        // Passing null detaches the surface while the stream is still live, before stop.
        JPlayer.setSurface("PlayerExample", handle, null);
        player.stop(handle);
        System.out.println("stopped");
        // Close follows stop on the same handle.
        player.close(handle, 0);
        System.out.println("closed");
        System.out.println("uninit: " + JPlayer.uninit());
    }
}
