package com.altarel.im.mall.view.flowlayoutmanager;

/**
 * How a flow layout places its items: the side lines start from and the most items on a line
 * (0 for no limit).
 */
public class LayoutOptions {
    public enum Alignment {
        LEFT,
        RIGHT
    }

    public Alignment alignment = Alignment.LEFT;
    public int maxItemsPerLine = 0;

    /**
     * Both fields are values, so changing the copy leaves the source as it was.
     */
    public static LayoutOptions copyOf(LayoutOptions options) {
        LayoutOptions copy = new LayoutOptions();
        copy.alignment = options.alignment;
        copy.maxItemsPerLine = options.maxItemsPerLine;
        return copy;
    }
}
