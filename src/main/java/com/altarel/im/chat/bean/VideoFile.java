/*
 * Holds one recorded video's metadata as plain mutable fields behind getter and setter pairs, with
 * no checks or logic.
 */
package com.altarel.im.chat.bean;

/** A recorded video kept on the device. */
public class VideoFile {
    private long createTime;
    /**
     * fileLength and the fileSize below are separate values; nothing here ties one to the other,
     * and both stay 0 until set.
     */
    private long fileLength;
    private long fileSize;
    private String filePath;
    private String ownerId;

    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public long getFileLength() { return fileLength; }
    public void setFileLength(long fileLength) { this.fileLength = fileLength; }
    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getOwnerId() { return ownerId; }
    public void setOwnerId(String ownerId) { this.ownerId = ownerId; }
}
