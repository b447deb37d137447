package com.altarel.im.chat.video;

/**
 * A file the camera screen has taken, ready to use.
 */
public class VideoCompressedEvent {
    /**
     * A file-system path; the camera screen sets it to a JPEG in the cache.
     */
    public String path;

    public VideoCompressedEvent(String path) {
        this.path = path;
    }
}
