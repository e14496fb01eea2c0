package com.qihoo.livecloud.play;

/**
 * Passed to JPlayer's natives; no Java code reads its members.
 */
public class RecordConfig {
}
