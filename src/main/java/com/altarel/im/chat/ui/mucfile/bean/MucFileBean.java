/*
 * Serializable holder for a shared file's name, url, nickname, byte size, state and type code, so
 * it can travel in an intent extra to the details screen.
 */
package com.altarel.im.chat.ui.mucfile.bean;

import java.io.Serializable;

/** A shared file as its details screen shows it; state 5 an image, type the file type code. */
public class MucFileBean implements Serializable {
    private String name;
    private String url;
    private String nickname;
    /**
     * Size is in bytes, as the details screen passes it to the file-size formatter.
     */
    private long size;
    private int state;
    private int type;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
