/*
 * Represents a chat message both as a bean and as JSON: the String constructor reads fastjson text
 * into a temporary instance and copies each field across, and toJsonString writes the bean back
 * out through fastjson. Adding a field means declaring it, giving it a getter and setter so
 * fastjson sees it, and adding it to the copy list in the String constructor, or it is silently
 * dropped on parsing. Every property with a getter is written by toJsonString, including
 * messageState, mySend and the upload and download flags.
 */
package com.altarel.im.chat.bean.message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * One chat message, as it travels over the IM connection (its JSON form) and as it is stored.
 * timeSend is in epoch seconds. Some fields carry more than their name says (objectId: a card's
 * user id, a room jid, a file password hash; fileSize: a meeting's original type; timeLen: a file
 * type code).
 */
public class ChatMessage {
    private String packetId;
    private int type;
    private String content;
    private String fromUserId;
    private String fromUserName;
    private String toUserId;
    private String toUserName;
    private long timeSend;
    private boolean mySend;
    /** 0 sending, 1 sent, 2 failed. */
    private int messageState;
    private String objectId;
    /**
     * fileSize is an int, so values past 2147483647 cannot fit.
     */
    private int fileSize;
    private String filePath;
    private int timeLen;
    private String location_x;
    private String location_y;
    private String serviceId;
    private String toId;
    private boolean isReadDel;
    private boolean sendRead;
    private boolean download;
    private boolean upload;
    /**
     * uploadSchedule is a plain int; nothing here bounds its range.
     */
    private int uploadSchedule;
    private String translation;

    /**
     * parseObject in the String constructor creates its instance with this no-argument
     * constructor, which does not parse, so parsing does not recurse; keep it.
     */
    public ChatMessage() {
    }

    /** A message from its JSON form. */
    public ChatMessage(String json) {
        // Parses into a second instance and copies every field, since a constructor cannot replace
        // this with the parsed object; a field left out of the list below keeps its Java default
        // (null, 0 or false) whatever the JSON held.
        ChatMessage m = JSON.parseObject(json, ChatMessage.class);
        packetId = m.packetId;
        type = m.type;
        content = m.content;
        fromUserId = m.fromUserId;
        fromUserName = m.fromUserName;
        toUserId = m.toUserId;
        toUserName = m.toUserName;
        // Copies timeSend as parsed, still in epoch seconds; no conversion to milliseconds happens
        // here.
        timeSend = m.timeSend;
        mySend = m.mySend;
        messageState = m.messageState;
        objectId = m.objectId;
        fileSize = m.fileSize;
        filePath = m.filePath;
        timeLen = m.timeLen;
        location_x = m.location_x;
        location_y = m.location_y;
        serviceId = m.serviceId;
        toId = m.toId;
        isReadDel = m.isReadDel;
        sendRead = m.sendRead;
        download = m.download;
        upload = m.upload;
        uploadSchedule = m.uploadSchedule;
        translation = m.translation;
    }

    /**
     * Writes every getter-backed property, so each JSON key follows its getter name, with
     * isReadDel pinned by the annotations below; fastjson leaves out null values by default.
     */
    public String toJsonString() {
        return JSON.toJSONString(this);
    }

    public String getPacketId() { return packetId; }
    public void setPacketId(String packetId) { this.packetId = packetId; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getFromUserId() { return fromUserId; }
    public void setFromUserId(String fromUserId) { this.fromUserId = fromUserId; }
    public String getFromUserName() { return fromUserName; }
    public void setFromUserName(String fromUserName) { this.fromUserName = fromUserName; }
    public String getToUserId() { return toUserId; }
    public void setToUserId(String toUserId) { this.toUserId = toUserId; }
    public String getToUserName() { return toUserName; }
    public void setToUserName(String toUserName) { this.toUserName = toUserName; }
    public long getTimeSend() { return timeSend; }
    public void setTimeSend(long timeSend) { this.timeSend = timeSend; }
    public boolean isMySend() { return mySend; }
    public void setMySend(boolean mySend) { this.mySend = mySend; }
    public int getMessageState() { return messageState; }
    public void setMessageState(int messageState) { this.messageState = messageState; }
    public String getObjectId() { return objectId; }
    public void setObjectId(String objectId) { this.objectId = objectId; }
    public int getFileSize() { return fileSize; }
    public void setFileSize(int fileSize) { this.fileSize = fileSize; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public int getTimeLen() { return timeLen; }
    public void setTimeLen(int timeLen) { this.timeLen = timeLen; }
    public String getLocation_x() { return location_x; }
    public void setLocation_x(String location_x) { this.location_x = location_x; }
    public String getLocation_y() { return location_y; }
    public void setLocation_y(String location_y) { this.location_y = location_y; }
    public String getServiceId() { return serviceId; }
    public void setServiceId(String serviceId) { this.serviceId = serviceId; }
    public String getToId() { return toId; }
    public void setToId(String toId) { this.toId = toId; }
    /**
     * The annotation fixes the JSON key to isReadDel for both writing and reading, whatever name
     * the getIsReadDel and setIsReadDel accessors would otherwise give.
     */
    @JSONField(name = "isReadDel")
    public boolean getIsReadDel() { return isReadDel; }
    @JSONField(name = "isReadDel")
    public void setIsReadDel(boolean isReadDel) { this.isReadDel = isReadDel; }
    public boolean isSendRead() { return sendRead; }
    public void setSendRead(boolean sendRead) { this.sendRead = sendRead; }
    public boolean isDownload() { return download; }
    public void setDownload(boolean download) { this.download = download; }
    public boolean isUpload() { return upload; }
    public void setUpload(boolean upload) { this.upload = upload; }
    public int getUploadSchedule() { return uploadSchedule; }
    public void setUploadSchedule(int uploadSchedule) { this.uploadSchedule = uploadSchedule; }
    public String getTranslation() { return translation; }
    public void setTranslation(String translation) { this.translation = translation; }
}
