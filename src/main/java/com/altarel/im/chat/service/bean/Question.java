package com.altarel.im.chat.service.bean;

/** A question a customer-service reply offers to pick. */
public class Question {
    private String id;
    private String content;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
