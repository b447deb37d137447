/*
 * Summarizes one laid-out line: its item count, summed width, tallest height and the position of
 * that tallest item. equals and hashCode use all four fields, so two lines with the same values
 * are equal. EMPTY is a shared instance with default values that FlowCache uses as a placeholder
 * for a line that does not exist. copy builds a separate Line with the same values, and clone
 * returns that copy.
 */
package com.altarel.im.mall.view.flowlayoutmanager.cache;

/**
 * 一行的布局信息
 */

public class Line {
    public static final Line EMPTY = new Line();

    public int itemCount = 0;
    //每行的总长度
    public int totalWidth = 0;
    //行内最高 item 的高度
    public int maxHeight = 0;
    //行内最高 item 的位置
    public int maxHeightIndex = -1;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Does not call Object.clone, so this never throws CloneNotSupportedException.
        return copy();
    }

    public Line copy() {
        Line line = new Line();
        line.itemCount = this.itemCount;
        line.totalWidth = this.totalWidth;
        line.maxHeight = this.maxHeight;
        line.maxHeightIndex = this.maxHeightIndex;
        return line;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }

        Line line = (Line) obj;
        if (itemCount != line.itemCount) {
            return false;
        } else if (totalWidth != line.totalWidth) {
            return false;
        } else if (maxHeight != line.maxHeight) {
            return false;
        } else {
            return maxHeightIndex == line.maxHeightIndex;
        }
    }

    @Override
    public int hashCode() {
        int hash = itemCount;
        hash = 31 * hash + totalWidth;
        hash = 31 * hash + maxHeight;
        hash = 31 * hash + maxHeightIndex;
        return hash;
    }

    @Override
    public String toString() {
        return "Line{" +
                "itemCount=" + itemCount +
                ", totalWidth=" + totalWidth +
                ", maxHeight=" + maxHeight +
                ", maxHeightIndex=" + maxHeightIndex +
                '}';
    }
}
