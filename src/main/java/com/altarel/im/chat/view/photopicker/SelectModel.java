package com.altarel.im.chat.view.photopicker;

/**
 * Whether the photo picker takes one picture or several.
 */
public enum SelectModel {
    /**
     * The picker compares against SINGLE only; every other value means multiple choice.
     */
    SINGLE, MULTI
}
