/*
 * Parses a JSON control string into a CloudControlP2P whose four public fields start at fixed
 * defaults. Only matching keys under the "play" object overwrite them. Parsing never throws: empty
 * or null input returns the defaults. A JSONException is printed, and the object is returned with
 * whatever fields were set before the failure.
 */
package com.qihoo.videocloud.p2p.config;

import android.text.TextUtils;

import com.qihoo.videocloud.p2p.core.P2PLogger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudControlP2P {
    static final String TAG = "P2PServer";
    public int enable = 1;
    public int use_p2p = 0;
    public int p2p_rate = 0;
    public String p2p_operators = "1:1:1";

    public static CloudControlP2P fromJsonStr(String jsonStr) {
        CloudControlP2P control = new CloudControlP2P();
        if (TextUtils.isEmpty(jsonStr)) {
            return control;
        }

        try {
            JSONObject rootObj = new JSONObject(jsonStr);
            // A missing "play" key makes getJSONObject throw, which lands in the catch and returns
            // the defaults.
            JSONObject playObj = rootObj.getJSONObject("play");

            if (null == playObj) {
                return control;
            }

            //全局控制
            if (playObj.has("enable")) {
                // A play.enable of 0 returns the untouched defaults at once, so use_p2p, p2p_rate
                // and p2p_operators are never read. Any other enable value is copied by the loop
                // below.
                if (0 == playObj.getInt("enable")) {
                    return control;
                }
            }

            int keyCount = 0;
            int notMatchCount = 0;
            // Unknown keys are only logged.
            Iterator<String> keys = playObj.keys();
            // Example: {"play":{"use_p2p":1,"foo":2}} sets use_p2p to 1 and logs a key count of 2
            // with 1 unmatched. A value getInt cannot convert throws, which leaves the earlier
            // keys applied.
            while(keys.hasNext()) {
                String key = keys.next();
                keyCount++;
                if (key.equals("use_p2p")) {
                    control.use_p2p = playObj.getInt(key);
                }
                else if (key.equals("p2p_rate")) {
                    control.p2p_rate = playObj.getInt(key);
                }
                else if (key.equals("p2p_operators")) {
                    control.p2p_operators = playObj.getString(key);
                }
                else if (key.equals("enable")){
                    control.enable = playObj.getInt(key);
                }
                else {
                    P2PLogger.v(TAG, "not match key = "+" "+key);
                    notMatchCount++;
                }
            }

            P2PLogger.v(TAG,"play json all obj count "+keyCount + " not match count " + notMatchCount);
            P2PLogger.v(TAG, control.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return control;
    }



    @Override
    public String toString() {
        return "CloudControlP2P{" +
                "enable=" + enable +
                ", use_p2p=" + use_p2p +
                ", p2p_rate=" + p2p_rate +
                ", p2p_operators='" + p2p_operators + '\'' +
                '}';
    }
}
