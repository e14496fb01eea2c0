/*
 * Command-line entry that picks an example by its first argument and runs it inside Robolectric by
 * passing the Host class to JUnitCore. main stores the choice in the "example" system property,
 * and Host, built by the test runner without arguments, reads it back. Before dispatching, Host
 * makes Wi-Fi the active network and sends a sticky connectivity broadcast. waitFor is the polling
 * helper the examples use so that main-looper work can run. The process exits with 0 only when the
 * run succeeded.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * Runs one example (p2p, player or chat) inside Robolectric, the Android host here, with the
 * application context. Not part of the test run.
 */
public class Launcher {

    public static void main(String[] args) {
        // With no argument the property is "", which reaches the default branch and fails with the
        // usage text.
        System.setProperty("example", args.length > 0 ? args[0] : "");
        Result result = new JUnitCore().run(Host.class);
        // Example failures come back as JUnit failures, and their traces are printed to stderr.
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Lets the main looper run until done, at most 15 seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // After 15 seconds it throws, which fails Host's test and makes main exit with 1.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle after the condition holds, so callbacks queued in the meantime also run
        // before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // The device is on Wi-Fi, and the system tells receivers so as it does at start-up.
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            // newInstance takes no type name, so the field is set by reflection to give the info
            // the name "WIFI".
            ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
            // A sticky broadcast is kept by the system, so receivers that register later, during
            // an example's init, still get this intent.
            app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // If Host is run without main, the property is null and the switch throws
            // NullPointerException.
            switch (System.getProperty("example")) {
                case "p2p":
                    P2PExample.run(app);
                    break;
                case "player":
                    PlayerExample.run();
                    break;
                case "chat":
                    ChatExample.run(app);
                    break;
                default:
                    throw new IllegalArgumentException("-Dexample=p2p, player or chat");
            }
        }
    }
}
