/*
 * Holds the single review that comes with the goods detail: its id, text, the reviewer's id and
 * name, the creation time and the attached image URLs. Every field is plain text except the image
 * list, which stays null when the server sends none.
 */
package com.altarel.im.mall.bean;

import java.util.List;

/**
 * The first review shown on the goods detail; the creation time is in epoch seconds.
 */
public class ProductComment {
    private String commentId;
    private String commentContent;
    private String commentUserId;
    private String commentUsername;
    /**
     * The time is kept as text: parse it to a long and multiply by 1000 for milliseconds, so "60"
     * becomes 60000.
     */
    private String commentCreateTime;
    private List<String> commentImages;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getCommentUserId() {
        return commentUserId;
    }

    public void setCommentUserId(String commentUserId) {
        this.commentUserId = commentUserId;
    }

    public String getCommentUsername() {
        return commentUsername;
    }

    public void setCommentUsername(String commentUsername) {
        this.commentUsername = commentUsername;
    }

    public String getCommentCreateTime() {
        return commentCreateTime;
    }

    public void setCommentCreateTime(String commentCreateTime) {
        this.commentCreateTime = commentCreateTime;
    }

    public List<String> getCommentImages() {
        return commentImages;
    }

    public void setCommentImages(List<String> commentImages) {
        this.commentImages = commentImages;
    }
}
