/*
 * Robolectric tests for the common tools. They check MD5's hex output, LogEntry's name-to-id
 * mapping, Version.check's warning and Stats' session logging, through return values or the logcat
 * lines that ShadowLog captures.
 */
package com.qihoo.livecloud.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void md5IsLowercaseHex() {
        // The expected value is the MD5 of "abc", so any change in letter case or byte formatting
        // fails here.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.encryptMD5("abc"));
    }

    @Test
    public void eachLogNameKeepsOneId() {
        int p2p = LogEntry.createLogger("tools_test_a");
        assertEquals(p2p, LogEntry.createLogger("tools_test_a"));
        assertNotEquals(p2p, LogEntry.createLogger("tools_test_b"));
    }

    @Test
    public void versionCheckWarnsOnlyOnAnotherVersion() {
        Version.check(Version.VERSION);
        // The matching version must log nothing under the "Version" tag before the mismatched one
        // is tried.
        assertTrue(ShadowLog.getLogsForTag("Version").isEmpty());
        Version.check("1.0.0.0");
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("Version").get(0).type);
    }

    @Test
    public void statsSessionStopsOnceWithItsParameters() {
        Stats.sessionStart("s1", "uid", "cid", "wifi", "", Map.of("module", "p2p"));
        Stats.sessionStop("s1");
        // The second stop finds no open session and must not log, so exactly one Stats line is
        // expected.
        Stats.sessionStop("s1");
        assertEquals(1, ShadowLog.getLogsForTag("Stats").size());
        String line = ShadowLog.getLogsForTag("Stats").get(0).msg;
        assertTrue(line, line.startsWith("session s1 ") && line.contains("module=p2p") && line.contains("net=wifi")
                && line.contains("duration="));
    }
}
