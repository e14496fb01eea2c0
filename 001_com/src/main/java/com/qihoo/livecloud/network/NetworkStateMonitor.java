/*
 * Keeps a process-wide list of connectivity listeners and passes each CONNECTIVITY_ACTION
 * broadcast on to them. getInstance builds the one monitor on first use. The first registered
 * listener creates the single receiver, and removing the last listener unregisters it and drops
 * it. On each broadcast, notifyListeners reads the active network once and calls every listener on
 * a copy of the list taken under the lock.
 */
package com.qihoo.livecloud.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Tells its listeners of each connectivity change. While it has listeners it holds one receiver
 * for ConnectivityManager.CONNECTIVITY_ACTION.
 */
public class NetworkStateMonitor {

    public interface NetworkChangeListener {
        /**
         * type is the active network's type name in lower case ("wifi", "mobile", ...), or "none".
         */
        void onNetworkChange(NetworkInfo networkInfo, String type);
    }

    private static NetworkStateMonitor sInstance;
    private final List<NetworkChangeListener> mListeners = new ArrayList<NetworkChangeListener>();
    private BroadcastReceiver mReceiver;

    public static synchronized NetworkStateMonitor getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkStateMonitor();
        }
        return sInstance;
    }

    /**
     * Null and already registered listeners are ignored, so a listener is called at most once per
     * broadcast. The receiver goes on the application context, whatever context the caller passes.
     */
    public synchronized void registerNetworkChangeListener(Context context, NetworkChangeListener listener) {
        if (listener == null || mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    notifyListeners(context);
                }
            };
            context.getApplicationContext().registerReceiver(mReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void unRegisterNetworkChangeListener(Context context, NetworkChangeListener listener) {
        mListeners.remove(listener);
        if (mListeners.isEmpty() && mReceiver != null) {
            // Unregisters through the application context because the receiver was registered
            // there. Clearing mReceiver lets a later first listener register a new one.
            context.getApplicationContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private void notifyListeners(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A type name of "WIFI" becomes "wifi". Locale.US makes the lowercasing independent of the
        // device locale.
        String type = info == null ? "none" : info.getTypeName().toLowerCase(Locale.US);
        List<NetworkChangeListener> listeners;
        synchronized (this) {
            // Because of the copy, listeners may register or unregister inside onNetworkChange
            // without a ConcurrentModificationException, and they are called with the lock
            // released.
            listeners = new ArrayList<NetworkChangeListener>(mListeners);
        }
        for (NetworkChangeListener listener : listeners) {
            listener.onNetworkChange(info, type);
        }
    }
}
