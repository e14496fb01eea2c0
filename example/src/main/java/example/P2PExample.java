/*
 * Runs P2P acceleration for one URL: sets the cloud-control config, initializes P2PServer with a
 * cache directory and waits for the yf_p2p plugin. It then creates a task twice, first with the
 * extra true flag and then with the two-argument overload. Each creation waits for its callback
 * before going on. It then reads task info, cancels, changes settings and destroys.
 */
package example;

import android.content.Context;

import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.videocloud.p2p.CreateTaskCallback;
import com.qihoo.videocloud.p2p.P2PServer;
import com.qihoo.videocloud.p2p.TaskInfo;
import com.qihoo.videocloud.p2p.core.dravilix.YfP2PPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** P2P acceleration as an app uses it. */
public class P2PExample {
    private static final String URL = "http://video.example/movie.mp4";

    public static void run(Context context) throws Exception {
        // The app's cloud-control config: P2P allowed, chosen per task by forceP2P.
        CloudControlManager.getInstance().setConfigJson("{\"play\":{\"use_p2p\":1,\"p2p_rate\":0,\"p2p_operators\":\"1\"}}");
        // The cache lives under the app's cache directory in p2p/cache.
        String cacheDir = new File(context.getCacheDir(), "p2p/cache").getPath();
        System.out.println("initialize: " + P2PServer.initialize(context, cacheDir, "channel", "user", null));
        // Waits up to 15 seconds for the plugin, and throws if it is not installed by then.
        Launcher.waitFor(() -> YfP2PPlugin.getInstance().isPluginInstalled());
        System.out.println("yf_p2p plugin installed");

        final List<String> answers = new ArrayList<>();
        // Each callback adds its URL, and the list's size gates the next step.
        CreateTaskCallback callback = (code, url, tag) -> {
            answers.add(url);
            System.out.println("createTask callback: code=" + code + " url=" + url + " tag=" + tag
                    + " msg=" + P2PServer.getErrorMsg(code));
        };
        P2PServer.createTask(URL, true, callback);
        Launcher.waitFor(() -> answers.size() == 1);
        P2PServer.createTask(URL, callback);
        Launcher.waitFor(() -> answers.size() == 2);

        System.out.println("getTaskInfo: " + P2PServer.getTaskInfo(URL, new TaskInfo()));
        // The cancel callback is not waited for, and destroy follows on this thread.
        P2PServer.cancelTask(URL, (code, tag) -> System.out.println("cancelTask callback: code=" + code + " tag=" + tag));
        System.out.println("setCacheSize(100): " + P2PServer.setCacheSize(100));
        System.out.println("enableUpload(true): " + P2PServer.enableUpload(true));
        System.out.println("clearCache: " + P2PServer.clearCache());
        System.out.println("getNetworkType: " + P2PServer.getNetworkType());
        System.out.println("getVersion: " + P2PServer.getVersion() + ", getNativeVersion: " + P2PServer.getNativeVersion());
        // Called last, after every other P2PServer call.
        P2PServer.destroy();
        System.out.println("destroyed");
    }
}
