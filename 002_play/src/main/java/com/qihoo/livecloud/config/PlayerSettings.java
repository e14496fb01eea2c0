package com.qihoo.livecloud.config;

/**
 * Passed to JPlayer's natives; no Java code reads its members.
 */
public class PlayerSettings {
}
