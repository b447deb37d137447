/*
 * Plain mutable bean for one category node; nodes form a tree only through each parentId naming
 * another node's id, and nothing here checks that level agrees with that link.
 */
package com.altarel.im.chat.bean.category;

/**
 * A goods category of the app's category data: level 1 roots, level 2 groups, level 3 entries.
 */
public class Category {
    private String id;
    private String parentId;
    /**
     * level is an int and reads 0 until set, outside the 1 to 3 range the class describes.
     */
    private int level;
    private String name;
    private String icon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
