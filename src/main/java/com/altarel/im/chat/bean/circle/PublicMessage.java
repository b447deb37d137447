/*
 * Models one listed message as a header (sender, send time, message id, target and recipient) plus
 * a nested Body for its content, whose Resource entries each describe one media or file item. All
 * three classes are plain mutable beans with no logic: Body.type says which of Body's lists or
 * link-card strings apply, and nothing checks that the matching one is set, so readers must expect
 * null lists. Lists go in and out by reference and are never copied.
 */
package com.altarel.im.chat.bean.circle;

import java.util.List;

/**
 * A message shown in a list (a favourite): who, when, and its body (text, images, audio, video,
 * files or a link card).
 */
public class PublicMessage {
    private String userId;
    private String nickName;
    /**
     * time is 0 until set; no unit is fixed by this class.
     */
    private long time;
    private String messageId;
    private String fileName;
    /**
     * targetType is a bare int code, read alongside targetName; its values are not interpreted
     * here.
     */
    private int targetType;
    private String targetName;
    private String toUserId;
    private String toUserName;
    private String emojiId;
    /**
     * body is null until setBody is called, so getBody().getType() throws on a fresh instance.
     */
    private Body body;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getEmojiId() {
        return emojiId;
    }

    public void setEmojiId(String emojiId) {
        this.emojiId = emojiId;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    /** The content: type 1 text, 2 images, 3 audio, 4 video, 5 file, 6 link card (8, 9 as 2, 4). */
    public static class Body {
        private String text;
        /**
         * type is 0 until set, which matches none of the listed codes, so a reader's switch on it
         * needs a default case.
         */
        private int type;
        /**
         * Each list is null until set; a type 2 body whose images were never set has no pictures
         * at all, not an empty list.
         */
        private List<Resource> images;
        private List<Resource> audios;
        private List<Resource> videos;
        private List<Resource> files;
        /**
         * The three sdk strings make up the link card of a type 6 body and are independent of each
         * other; any of them may be null.
         */
        private String sdkUrl;
        private String sdkIcon;
        private String sdkTitle;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Returns the stored list itself, so a caller's changes show in this body; the same holds
         * for every list getter and setter here.
         */
        public List<Resource> getImages() {
            return images;
        }

        public void setImages(List<Resource> images) {
            this.images = images;
        }

        public List<Resource> getAudios() {
            return audios;
        }

        public void setAudios(List<Resource> audios) {
            this.audios = audios;
        }

        public List<Resource> getVideos() {
            return videos;
        }

        public void setVideos(List<Resource> videos) {
            this.videos = videos;
        }

        public List<Resource> getFiles() {
            return files;
        }

        public void setFiles(List<Resource> files) {
            this.files = files;
        }

        public String getSdkUrl() {
            return sdkUrl;
        }

        public void setSdkUrl(String sdkUrl) {
            this.sdkUrl = sdkUrl;
        }

        public String getSdkIcon() {
            return sdkIcon;
        }

        public void setSdkIcon(String sdkIcon) {
            this.sdkIcon = sdkIcon;
        }

        public String getSdkTitle() {
            return sdkTitle;
        }

        public void setSdkTitle(String sdkTitle) {
            this.sdkTitle = sdkTitle;
        }
    }

    /** A picture, sound, video or file of a body. */
    public static class Resource {
        /**
         * originalUrl is the resource's only address field.
         */
        private String originalUrl;
        /**
         * length is an int and size a long, so only size can hold values past 2147483647.
         */
        private int length;
        private long size;

        public String getOriginalUrl() {
            return originalUrl;
        }

        public void setOriginalUrl(String originalUrl) {
            this.originalUrl = originalUrl;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }
    }
}
