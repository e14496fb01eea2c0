/*
 * Robolectric tests that drive P2PServer and P2PMagager from start to finish. They cover plugin
 * install, core creation and destruction, the choice between direct play and the P2P engine, error
 * codes, and cache and upload settings reaching the engine. They also cover connectivity tracking,
 * log gating, cloud-control parsing and the return codes of Yfnet. setUp installs a config that
 * sends a task to P2P only when the task forces it. tearDown destroys the static server so no core
 * carries into the next test. Many tests start through startCore, and answers records each create
 * result as "code url tag".
 */
package com.qihoo.videocloud.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;

import com.dravilix.net.Yfnet;
import com.qihoo.livecloud.plugin.ILiveCloudPluginEx;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.videocloud.p2p.config.CloudControlP2P;
import com.qihoo.videocloud.p2p.core.P2PMagager;
import com.qihoo.videocloud.p2p.core.dravilix.YfP2PPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class P2PServerTest {
    /** P2P allowed, left to forceP2P: the rollout draw (rand < -1) never lets a task through. */
    private static final String CONFIG = "{\"play\":{\"use_p2p\":1,\"p2p_rate\":-1,\"p2p_operators\":\"1\"}}";
    private static final String URL = "http://video.example/a.mp4";

    private Application app;
    private File cacheDir;
    /**
     * Tests read answers by index. Answers that arrive from a background thread are awaited with
     * waitFor before they are read.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cacheDir = new File(app.getCacheDir(), "p2p/cache");
        CloudControlManager.getInstance().setConfigJson(CONFIG);
        // The most verbose level, so the engine calls that the server logs appear in ShadowLog for
        // the tests that search for them.
        P2PServer.setLogLevel(P2PServer.LOG_LEVEL_TRACE);
    }

    @After
    public void tearDown() {
        P2PServer.destroy();
    }

    /**
     * Polls the condition for up to 10 seconds and fails the test on timeout. Each round it idles
     * the main looper so that posted callbacks and broadcasts run while background threads finish.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** initialize as an app does: the first use installs the plugin, then the core is created. */
    private void startCore() throws InterruptedException {
        // -2 is the answer while the plugin is not installed. With the store property set, the
        // download then goes ahead, and once the plugin is in place a second initialize must
        // return 0.
        if (P2PServer.initialize(app, cacheDir.getPath(), "cid", "uid", null) == -2) {
            waitFor(() -> YfP2PPlugin.getInstance().isPluginInstalled());
            assertEquals(0, P2PServer.initialize(app, cacheDir.getPath(), "cid", "uid", null));
        }
    }

    private CreateTaskCallback createAnswer() {
        return (code, url, tag) -> answers.add(code + " " + url + " " + tag);
    }

    private boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void initializeCreatesTheCoreAndDestroyDropsIt() throws Exception {
        startCore();
        assertEquals("201712261643", P2PServer.getNativeVersion());
        assertEquals("0.0.0.0", P2PServer.getVersion());
        P2PServer.destroy();
        assertEquals("0.0.0.0", P2PServer.getNativeVersion());
    }

    @Test
    public void createTaskPlaysDirectlyOrAsksTheUnlicensedEngine() throws Exception {
        startCore();
        // Without forceP2P, the draw in CONFIG never picks P2P. The answer comes back during the
        // call, with code 0, the original url and the "common" tag.
        P2PServer.createTask(URL, createAnswer());
        assertEquals("0 " + URL + " common", answers.get(0));
        // With forceP2P the task goes to the engine on another thread. The unlicensed engine
        // answers 2009 under its own tag.
        P2PServer.createTask(URL, true, createAnswer());
        waitFor(() -> answers.size() == 2);
        assertEquals("2009 " + URL + " dravilix", answers.get(1));
        // getErrorMsg gives a message text for 2009 and an empty string for 0.
        assertEquals("授权失败", P2PServer.getErrorMsg(2009));
        assertEquals("", P2PServer.getErrorMsg(0));
    }

    @Test
    public void aTaskStillPendingAtDestroyNeverReachesTheEngine() throws Exception {
        startCore();
        // Reads the manager's current core through reflection, so the test can hold the same
        // monitor that destroy takes.
        Object core = ReflectionHelpers.getField(P2PMagager.getInstance(), "mCurrentP2P");
        synchronized (core) { // holds destroy's lock, so destroy comes first
            P2PServer.createTask(URL, true, createAnswer());
            Thread.sleep(200); // time for the background task to reach the engine, were it free to
            P2PServer.destroy();
        }
        // The pending task gets 1002, the no-core code, under the engine's tag, so it never
        // reaches the engine after destroy.
        waitFor(() -> answers.size() == 1);
        assertEquals("1002 " + URL + " dravilix", answers.get(0));
    }

    @Test
    public void taskCallsAnswer1001ForAnUnknownUrlAnd1002WithoutACore() throws Exception {
        List<String> cancelled = new ArrayList<>();
        // Before any initialize, cancel answers 1002 under "common", and the info and duration
        // calls return 1002 as well.
        P2PServer.cancelTask(URL, (code, tag) -> cancelled.add(code + " " + tag));
        assertEquals(1002, P2PServer.getTaskInfo(URL, new TaskInfo()));
        assertEquals(1002, P2PServer.setVideoDuration(URL, 60));
        startCore();
        P2PServer.createTask(URL, true, createAnswer());
        waitFor(() -> answers.size() == 1);
        // With a core in place but no engine task for this url, cancel answers 1001 under the
        // engine's tag, and the other per-url calls return 1001.
        P2PServer.cancelTask(URL, (code, tag) -> cancelled.add(code + " " + tag));
        assertEquals(List.of("1002 common", "1001 dravilix"), cancelled);
        assertEquals(1001, P2PServer.getTaskInfo(URL, new TaskInfo()));
        assertEquals(1001, P2PServer.setVideoDuration(URL, 60));
        // The continuous cache size for an unknown url comes back as 0, not as an error code.
        assertEquals(0, P2PServer.getContinuousCacheSizeFromPos(URL, 0));
    }

    @Test
    public void cacheSizeAndUploadReachTheEngineOnTheNextP2PTask() throws Exception {
        // A cache size of 0 is rejected with 1000. Both 80 and enableUpload are accepted before
        // any core exists, and are held until a forced task reaches the engine.
        assertEquals(1000, P2PServer.setCacheSize(0));
        assertEquals(0, P2PServer.setCacheSize(80));
        assertEquals(0, P2PServer.enableUpload(true));
        startCore();
        P2PServer.createTask(URL, true, createAnswer());
        waitFor(() -> answers.size() == 1);
        // The held values appear in the log as the engine calls made for the forced task, each
        // returning 0.
        assertTrue(logged("SetSpaceCanUse cacheSize = 80 ret = 0"));
        assertTrue(logged("JEnableUpload enablUpload = true ret = 0"));
        assertEquals(0, P2PServer.enableUpload(false));
    }

    @Test
    public void clearCacheBuildsTheCoreAndEmptiesTheEngineCache() throws Exception {
        // This only waits for the plugin, since no second initialize follows. clearCache itself
        // has to build the core.
        if (P2PServer.initialize(app, cacheDir.getPath(), "cid", "uid", null) == -2) {
            waitFor(() -> YfP2PPlugin.getInstance().isPluginInstalled());
        }
        File cached = new File(cacheDir, "segments/0001.ts");
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        // clearCache removes the cached file and its nested folder but keeps cacheDir itself.
        assertEquals(0, P2PServer.clearCache());
        assertFalse(cached.exists());
        assertFalse(cached.getParentFile().exists());
        assertTrue(cacheDir.isDirectory());
    }

    /** The system's connectivity broadcast, for a network of this type name (null: none). */
    private void connectivityChange(String typeName) {
        NetworkInfo info = null;
        if (typeName != null) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", typeName); // the shadow leaves it unset
        }
        // Sets what getActiveNetworkInfo returns, then sends the broadcast and idles the main
        // looper so the receiver runs before the caller asserts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkTypeFollowsConnectivityBroadcastsAfterEveryInitialize() throws Exception {
        // Initialize, destroy, then initialize again, so the broadcasts below test the listener
        // registered by the second initialize.
        startCore();
        P2PServer.destroy();
        startCore();
        connectivityChange("WIFI");
        // The type name "WIFI" arrives in lower case. With no active network, the type becomes
        // "none".
        assertEquals("wifi", P2PServer.getNetworkType());
        connectivityChange(null);
        assertEquals("none", P2PServer.getNetworkType());
    }

    @Test
    public void setLogLevelGatesTheLog() throws Exception {
        // After NONE and then 9, the empty-url call below must log nothing.
        P2PServer.setLogLevel(P2PServer.LOG_LEVEL_NONE);
        P2PServer.setLogLevel(9);
        ShadowLog.clear();
        P2PServer.createTask("", createAnswer());
        assertTrue(ShadowLog.getLogs().isEmpty());
        P2PServer.setLogLevel(P2PServer.LOG_LEVEL_INFO);
        P2PServer.createTask("", createAnswer());
        // At INFO the empty url is logged, but no VERBOSE line may appear.
        assertTrue(logged("url is empty"));
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.type == Log.VERBOSE));
        // Both calls answer 1000 under "common". The two spaces come from the empty url between
        // the code and the tag.
        assertEquals(List.of("1000  common", "1000  common"), answers);
    }

    @Test
    public void initializeChecksItsArguments() {
        try {
            // An empty cid makes the static initialize throw IllegalArgumentException. An empty
            // cache path on a fresh P2PMagager returns 1000 instead.
            P2PServer.initialize(app, cacheDir.getPath(), "", "uid", null);
            throw new AssertionError("empty cid accepted");
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(1000, new P2PMagager().initialize(app, "", "cid", "uid", null));
    }

    @Test
    public void pluginNotInstalledGivesNoCoreUntilItIs() throws Exception {
        // Saves and clears the store property so nothing can download. The finally block restores
        // it even when an assertion fails.
        String store = System.clearProperty(ILiveCloudPluginEx.STORE_PROPERTY);
        P2PMagager manager = new P2PMagager();
        try {
            // Points the plugin at this app's empty plugin folder; with no store nothing downloads.
            YfP2PPlugin.getInstance().checkInstallOrUpdatePlugin(app, null, null);
            // Without the plugin, initialize returns -2, and a forced task answers -1 under
            // "common" because there is no core.
            assertEquals(-2, manager.initialize(app, cacheDir.getPath(), "cid", "uid", null));
            manager.createTask(URL, true, createAnswer());
            assertEquals("-1 " + URL + " common", answers.get(0));
            assertFalse(YfP2PPlugin.getInstance().isPluginInstalled());
        } finally {
            System.setProperty(ILiveCloudPluginEx.STORE_PROPERTY, store);
        }
        // With the store restored, initialize still returns -2 until the plugin lands; after that
        // it returns 0.
        assertEquals(-2, manager.initialize(app, cacheDir.getPath(), "cid", "uid", null));
        waitFor(() -> YfP2PPlugin.getInstance().isPluginInstalled());
        assertEquals(0, manager.initialize(app, cacheDir.getPath(), "cid", "uid", null));
        assertTrue(manager.isInit());
        connectivityChange("MOBILE");
        manager.destroy();
        // destroy unregisters the one listener that the three initialize calls registered.
        connectivityChange("WIFI");
        // The MOBILE broadcast reached the manager and the later WIFI broadcast did not, so the
        // type stays "mobile".
        assertEquals("mobile", manager.getNetworkType());
    }

    @Test
    public void rolloutDrawAndForceP2PFollowUseP2P() {
        // Each config is paired by index with the forceP2P value at the same position.
        String[] configs = {
                "{\"play\":{\"use_p2p\":0,\"p2p_rate\":100,\"p2p_operators\":\"0\"}}",
                "{\"play\":{\"use_p2p\":1,\"p2p_rate\":100,\"p2p_operators\":\"0\"}}",
                "{\"play\":{\"use_p2p\":1,\"p2p_rate\":-1,\"p2p_operators\":\"0:5\"}}",
        };
        boolean[] forceP2P = {true, false, true};
        for (int i = 0; i < configs.length; i++) {
            CloudControlManager.getInstance().setConfigJson(configs[i]);
            P2PMagager manager = new P2PMagager();
            manager.initialize(null, cacheDir.getPath(), "cid", "uid", null);
            manager.createTask(URL, forceP2P[i], createAnswer());
        }
        // use_p2p 0 beats forceP2P; a winning draw takes P2P without it; a zero total of the first
        // weights gives no core (-1), and no plugin download begins.
        assertEquals(List.of("0 " + URL + " common", "-1 " + URL + " common", "-1 " + URL + " common"), answers);
        // No round may start a plugin download, so "begin download" must be absent from the log.
        assertFalse(logged("begin download"));
    }

    @Test
    public void cloudControlParsingKeepsDefaults() {
        // fromJsonStr keeps the defaults for null input, for a missing play section, and for a
        // play section with enable 0, which discards its other fields.
        CloudControlP2P defaults = CloudControlP2P.fromJsonStr(null);
        assertEquals("CloudControlP2P{enable=1, use_p2p=0, p2p_rate=0, p2p_operators='1:1:1'}", defaults.toString());
        assertEquals(defaults.toString(), CloudControlP2P.fromJsonStr("{\"live\":{}}").toString());
        assertEquals(defaults.toString(), CloudControlP2P.fromJsonStr("{\"play\":{\"enable\":0,\"use_p2p\":1}}").toString());
        // Known play fields are read, and unknown ones such as x are ignored.
        assertEquals("CloudControlP2P{enable=1, use_p2p=1, p2p_rate=30, p2p_operators='2:1'}",
                CloudControlP2P.fromJsonStr("{\"play\":{\"use_p2p\":1,\"p2p_rate\":30,\"p2p_operators\":\"2:1\",\"x\":1}}").toString());
        // A use_p2p value that is not a number parses as 0.
        assertEquals(0, CloudControlP2P.fromJsonStr("{\"play\":{\"use_p2p\":\"on\"}}").use_p2p);
    }

    @Test
    public void yfnetAnswersAsTheUnlicensedEngine() throws Exception {
        // A Yfnet that was never initialized still answers OK to closing, resuming and pausing a
        // channel.
        Yfnet idle = new Yfnet();
        assertEquals(Yfnet.E_NET_OK, idle.JCloseChannel());
        assertEquals(Yfnet.E_NET_OK, idle.JResumeChannel());
        assertEquals(Yfnet.E_NET_OK, idle.JPauseChannel());
        startCore();
        P2PServer.destroy();
        Yfnet yfnet = new Yfnet();
        // Clearing the cache before JInit answers E_NET_NO_INIT.
        assertEquals(Yfnet.E_NET_NO_INIT, yfnet.JCleanCache());
        assertTrue(cacheDir.mkdirs() || cacheDir.isDirectory());
        String dir = cacheDir.getPath();
        // JInit rejects a cache path that does not exist with E_NET_PATH_NOT_ACCESS and accepts an
        // existing one.
        assertEquals(Yfnet.E_NET_PATH_NOT_ACCESS, yfnet.JInit(dir, dir + "/missing", "token", (t, s) -> { }));
        assertEquals(Yfnet.E_NET_OK, yfnet.JInit(dir, dir, "token", (t, s) -> { }));
        String[] hash = new String[1];
        String[] proxyUrl = new String[1];
        // Unlicensed, both task and channel creation give E_NET_AUTH_FAIL, and an empty url gives
        // E_NET_ERROR_PARA.
        assertEquals(Yfnet.E_NET_AUTH_FAIL, yfnet.JCreateTask(URL, hash, proxyUrl));
        assertEquals(Yfnet.E_NET_ERROR_PARA, yfnet.JCreateTask("", hash, proxyUrl));
        assertEquals(Yfnet.E_NET_AUTH_FAIL, yfnet.JCreateChannel(URL, proxyUrl));
        assertEquals(Yfnet.E_NET_OK, yfnet.JCloseChannel());
        // No task has the hash "h", so running it or querying its cache answers
        // E_NET_NO_TASK_BY_HASH.
        assertEquals(Yfnet.E_NET_NO_TASK_BY_HASH, yfnet.JRunTask("h"));
        assertEquals(Yfnet.E_NET_NO_TASK_BY_HASH, yfnet.JGetContinuousCacheSizeFromPos("h", 0));
        // A space of 0 is rejected as a bad parameter, just as setCacheSize(0) was rejected above.
        assertEquals(Yfnet.E_NET_ERROR_PARA, yfnet.JSetSpaceCanUse(0));
        assertEquals(Yfnet.E_NET_OK, yfnet.JEnableUpload(true));
        // JClear succeeds once and leaves the engine uninitialized, so a second call answers
        // E_NET_NO_INIT.
        assertEquals(Yfnet.E_NET_OK, yfnet.JClear());
        assertEquals(Yfnet.E_NET_NO_INIT, yfnet.JClear());
    }
}
