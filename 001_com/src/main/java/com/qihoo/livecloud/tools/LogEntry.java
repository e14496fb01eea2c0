package com.qihoo.livecloud.tools;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * The named upload logs. Each keeps its most recent lines in memory; nothing uploads them.
 */
public class LogEntry {
    private static final int MAX_LINES = 200;
    private static final List<String> sNames = new ArrayList<String>();
    private static final List<ArrayDeque<String>> sLines = new ArrayList<ArrayDeque<String>>();

    /**
     * Gives the log its id; the same name always gets the same id.
     */
    public static synchronized int createLogger(String name) {
        int id = sNames.indexOf(name);
        if (id < 0) {
            id = sNames.size();
            sNames.add(name);
            sLines.add(new ArrayDeque<String>());
        }
        return id;
    }

    static synchronized void append(int id, String line) {
        if (id < 0 || id >= sLines.size()) {
            return;
        }
        ArrayDeque<String> lines = sLines.get(id);
        if (lines.size() == MAX_LINES) {
            lines.removeFirst();
        }
        lines.addLast(line);
    }
}
