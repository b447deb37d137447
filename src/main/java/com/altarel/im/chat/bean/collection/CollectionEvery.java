/*
 * Holds one favourite's server record as flat mutable fields with no logic; for type 7 the msg
 * string is JSON read into collection.Message, so msg is not always plain text. Nothing here
 * checks which fields a given type fills, so any of them may be null or 0.
 */
package com.altarel.im.chat.bean.collection;

/**
 * One favourite as the server sends it (emojiId is its id).
 */
public class CollectionEvery {
    private String emojiId;
    /**
     * type is 0 until set; only type 7 has a shape fixed in this package, through Message.
     */
    private int type;
    private int targetType;
    private String targetId;
    private String targetName;
    private String toUserId;
    private String toUserName;
    private long createTime;
    /**
     * collectMsgId is a second id, distinct from the favourite's own emojiId.
     */
    private String collectMsgId;
    private String fileName;
    private String collectContent;
    /**
     * For type 7, parse msg as JSON into Message before showing it; other types leave its form
     * open.
     */
    private String msg;
    /**
     * The type 7 link card carries its own url inside the msg JSON, apart from this field.
     */
    private String url;
    /**
     * fileLength is an int and fileSize a long; only fileSize can hold values past 2147483647, and
     * nothing here derives one from the other.
     */
    private int fileLength;
    private long fileSize;

    public String getEmojiId() {
        return emojiId;
    }

    public void setEmojiId(String emojiId) {
        this.emojiId = emojiId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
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

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCollectMsgId() {
        return collectMsgId;
    }

    public void setCollectMsgId(String collectMsgId) {
        this.collectMsgId = collectMsgId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCollectContent() {
        return collectContent;
    }

    public void setCollectContent(String collectContent) {
        this.collectContent = collectContent;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getFileLength() {
        return fileLength;
    }

    public void setFileLength(int fileLength) {
        this.fileLength = fileLength;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
