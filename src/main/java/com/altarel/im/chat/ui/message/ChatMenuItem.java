/*
 * Represents one chat menu entry with a fixed label and checked, selectable and pinned flags, all
 * set only by the constructors and exposed through getters.
 */
package com.altarel.im.chat.ui.message;

public class ChatMenuItem {
    private boolean checked;
    private final String label;
    private boolean pinned;
    private boolean selectable;

    public ChatMenuItem(String label, boolean checked, boolean selectable) {
        // The three-argument form delegates to the full constructor with pinned set to false.
        this(label, checked, selectable, false);
    }

    public ChatMenuItem(String label, boolean checked, boolean selectable, boolean pinned) {
        this.label = label;
        this.checked = checked;
        this.selectable = selectable;
        this.pinned = pinned;
    }

    public boolean isPinned() {
        return this.pinned;
    }

    /**
     * 获取菜单名字
     *
     * @return label
     */
    public String getLabel() {
        return this.label;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public boolean isSelectable() {
        return this.selectable;
    }
}
