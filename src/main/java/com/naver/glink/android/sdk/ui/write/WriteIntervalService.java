package com.naver.glink.android.sdk.ui.write;

/**
 * Writing of articles and comments.
 */
public class WriteIntervalService {

    /**
     * Posted on EventHub when an article or comment was written.
     */
    public static class OnWriteChanged {
    }
}
