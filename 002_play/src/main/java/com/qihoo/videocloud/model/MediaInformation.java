package com.qihoo.videocloud.model;

/**
 * Passed to JPlayer's natives; no Java code reads its members.
 */
public class MediaInformation {
}
