package com.altarel.im.chat.bean.collection;

/**
 * The link card a favourite of type 7 carries in its msg (JSON).
 */
public class Message {
    /**
     * All three fields stay null when the JSON lacks them, so check them before loading img or
     * opening url.
     */
    private String url;
    private String img;
    private String title;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
