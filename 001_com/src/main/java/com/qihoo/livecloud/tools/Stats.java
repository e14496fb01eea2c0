/*
 * Tracks named stats sessions in two maps keyed by session name. sessionStart stores the
 * parameters and a start time from elapsedRealtime. sessionStop removes both and logs the
 * parameters with the elapsed milliseconds. Starting a name again replaces its earlier parameters
 * and time, and stopping an unknown or already stopped name logs nothing.
 */
package com.qihoo.livecloud.tools;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Open stats sessions with their parameters. There is no stats server: a stopped session is
 * logged with its duration.
 */
public class Stats {
    private static final String TAG = "Stats";
    private static final Map<String, Map<String, String>> sSessions = new HashMap<String, Map<String, String>>();
    private static final Map<String, Long> sStartTimes = new HashMap<String, Long>();

    public static synchronized void sessionStart(String session, String uid, String cid, String net,
                                                 String extra, Map<String, String> moreParams) {
        Map<String, String> params = new HashMap<String, String>();
        if (moreParams != null) {
            params.putAll(moreParams);
        }
        // The four named fields are put after moreParams, so they overwrite any entries there with
        // the same keys.
        params.put("uid", uid);
        params.put("cid", cid);
        params.put("net", net);
        params.put("extra", extra);
        sSessions.put(session, params);
        sStartTimes.put(session, SystemClock.elapsedRealtime());
    }

    public static synchronized void sessionStop(String session) {
        Map<String, String> params = sSessions.remove(session);
        Long start = sStartTimes.remove(session);
        if (params != null) {
            Log.i(TAG, "session " + session + " " + params + " duration="
                    + (SystemClock.elapsedRealtime() - start) + "ms");
        }
    }
}
