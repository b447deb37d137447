/*
 * Holds the layout options together with the number of items already placed on the current line.
 * copyOf also duplicates the options through LayoutOptions.copyOf. wrap keeps the given options
 * object and starts the count at zero.
 */
package com.altarel.im.mall.view.flowlayoutmanager;

/**
 * 布局上下文：布局参数以及当前行已放置的 item 数量
 */
public class FlowPosition {
    public int position;
    public LayoutOptions options;

    public static FlowPosition copyOf(FlowPosition position) {
        FlowPosition object = new FlowPosition();
        object.position = position.position;
        object.options = LayoutOptions.copyOf(position.options);
        return object;
    }

    public static FlowPosition wrap(LayoutOptions options) {
        FlowPosition flowPosition = new FlowPosition();
        flowPosition.options = options;
        return flowPosition;
    }

}
