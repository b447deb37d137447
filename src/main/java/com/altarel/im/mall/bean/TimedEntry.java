package com.altarel.im.mall.bean;

/**
 * A timed text: the refund request's time (seconds) and reason.
 */
public class TimedEntry {
    /**
     * Seconds, not milliseconds; multiply by 1000 before making a Date.
     */
    private long timestamp;
    private String content;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
