/*
 * A plain mutable holder for one task's transfer statistics: total, P2P and CDN speeds, P2P and
 * CDN sizes, and cache progress. P2PServer.getTaskInfo takes an instance the caller creates, and
 * toString prints every field for logging.
 */
package com.qihoo.videocloud.p2p;

public class TaskInfo {
    public long downSpeed;
    public long p2pDownSpeed;
    public long cdnDownSpeed;
    public long p2pDownSize;
    public long cdnDownSize;
    public long cachedSize;
    public long totalSize;
    public boolean cacheFinish;
    @Override
    public String toString() {
        return "TaskInfo{" +
                "downSpeed=" + downSpeed +
                ", p2pDownSpeed=" + p2pDownSpeed +
                ", cdnDownSpeed=" + cdnDownSpeed +
                ", p2pDownSize=" + p2pDownSize +
                ", cdnDownSize=" + cdnDownSize +
                ", cachedSize=" + cachedSize +
                ", totalSize=" + totalSize +
                ", cacheFinish=" + cacheFinish +
                '}';
    }
}
