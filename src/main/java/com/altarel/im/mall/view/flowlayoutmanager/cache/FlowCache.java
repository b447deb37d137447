/*
 * Caches each item's measured size by adapter position and groups consecutive items into lines
 * that fit within maxWidth, and also within maxItemsPerLine when that is positive. Each
 * item-changing method first drops the lines from the affected position onward with
 * invalidateFrom, then edits sizes, then calls layoutLines. layoutLines rebuilds only from the
 * first item not yet covered by a line. While the cache is suspended, both invalidation and
 * relayout are skipped, and resume rebuilds every line. Nothing is cached or laid out until
 * maxWidth is positive.
 */
package com.altarel.im.mall.view.flowlayoutmanager.cache;

import android.graphics.Point;
import android.util.SparseArray;

/**
 * 缓存每个 item 的尺寸，以及按最大宽度分好的行
 */

@SuppressWarnings("ALL")
public class FlowCache {

    public static final int NONE = -1;

    /**
     * Keyed by adapter position, with x as width and y as height. Keys may have gaps, for example
     * after insertEmpty or remove.
     */
    SparseArray<android.graphics.Point> sizes;
    /**
     * Keyed by line index from 0 upward, in position order.
     */
    SparseArray<Line> lines;
    int maxWidth;
    final int maxItemsPerLine;


    public FlowCache(int maxItemsPerLine, int maxWidth) {
        this.maxItemsPerLine = maxItemsPerLine;
        this.maxWidth = maxWidth;
        sizes = new SparseArray<>();
        lines = new SparseArray<>();
    }

    public void insertSizes(int position, android.graphics.Point... sizes) {
        if (!isWidthSet()) {
            return;
        }
        // Runs before the shift because getLineIndex still has to see the old line counts.
        invalidateFrom(position);
        // Opens empty slots that the loop then fills. For example, with sizes at 0 to 2, inserting
        // two at 1 moves the old 1 and 2 to 3 and 4, and the new sizes land at 1 and 2.
        this.shiftItems(position, sizes.length);
        for (android.graphics.Point size : sizes) {
            this.sizes.put(position++, size);
        }
        this.layoutLines();
    }

    public void insertEmpty(int position, int itemCount) {
        if (!isWidthSet()) {
            return;
        }
        invalidateFrom(position);
        this.shiftItems(position, itemCount);
        // The new slots stay empty, so layoutLines stops before them until setSize fills them.
        this.layoutLines();
    }

    public void remove(int position, int itemCount) {
        if (!isWidthSet()) {
            return;
        }
        invalidateFrom(position);
        // Limits the count to the number of stored entries. For example, with 5 sizes, removing 4
        // from position 3 removes only 2.
        itemCount = clampCount(position, itemCount);
        for (int i = 0; i < itemCount; i++) {
            // Leaves a gap, and later positions keep their keys.
            this.sizes.remove(position + i);
        }
        this.layoutLines();
    }

    public void removeAndShift(int position, int itemCount) {
        if (!isWidthSet()) {
            return;
        }
        invalidateFrom(position);
        itemCount = clampCount(position, itemCount);
        for (int i = 0; i < itemCount; i++) {
            this.sizes.remove(position + i);
        }
        // Slides each later size down by itemCount. For example, with sizes 0 to 5, removing 2
        // items at 2 moves 4 to 2 and 5 to 3. Each step removes one key and puts one, so
        // sizes.size() stays fixed during the loop.
        for (int i = position + itemCount; i < sizes.size() + itemCount; i++) {
            android.graphics.Point size = this.sizes.get(i);
            this.sizes.remove(i);
            this.sizes.put(i - itemCount, size);
        }
        this.layoutLines();
    }

    public void setSize(int position, android.graphics.Point size) {
        if (!isWidthSet()) {
            return;
        }
        // An equal Point skips both invalidation and relayout.
        if (sizes.get(position, null) != null) {
            if (!this.sizes.get(position).equals(size)) {
                invalidateFrom(position);
                this.sizes.put(position, size);
                this.layoutLines();
            }
        } else {
            invalidateFrom(position);
            this.sizes.put(position, size);
            this.layoutLines();
        }
    }

    @SuppressWarnings("ConstantConditions")
    public void move(int from, int to, int itemCount) {
        if (!isWidthSet()) {
            return;
        }
        // Every line from the lower of the two positions onward may change.
        invalidateFrom(Math.min(from, to));
        // The moved block is copied first because the shifting below overwrites its slots.
        android.graphics.Point[] sizesFrom = new android.graphics.Point[itemCount];
        for (int i = from; i < from + itemCount; i++) {
            sizesFrom[i - from] = this.sizes.get(i);
        }

        boolean movesToLower = from - to > 0;
        int move = Math.abs(from - to);
        // move is the number of items that slide past the block. Moving 2 items from 5 to 2 slides
        // 3 items, at positions 2, 3 and 4, up by 2. Moving 2 items from 2 to 6 slides 2 items, at
        // positions 4 and 5, down by 2.
        move = movesToLower ? move : move - itemCount;

        int startPos = movesToLower ? from - 1 : from + itemCount;
        int jump = movesToLower ? -1 : 1;
        for (int i = 0; i < move; i++) {
            // Walks away from the block so that each slot is read before it is overwritten. For
            // the downward example, 4 goes to 6, 3 to 5 and 2 to 4.
            this.sizes.put(startPos - itemCount * jump, this.sizes.get(startPos));
            startPos += jump;
        }
        // For an upward move the block lands right after the slid items. For example, moving from
        // 2 to 6 with two items gives from + move = 4, so the block fills 4 and 5.
        to = movesToLower ? to : from + move;
        for (android.graphics.Point fromSize : sizesFrom) {
            this.sizes.put(to, fromSize);
            to++;
        }
        layoutLines();
    }


    public int[] getLineItemCounts() {
        if (!isWidthSet()) {
            return new int[0];
        }
        int[] counts = new int[this.lines.size()];
        for (int i = 0; i < this.lines.size(); i++) {
            counts[i] = this.lines.get(i).itemCount;
        }
        return counts;
    }

    public int getLineIndex(int position) {
        if (!isWidthSet()) {
            return NONE;
        }

        int index = 0;
        for (int i = 0; i < this.lines.size(); i++) {
            index += this.lines.get(i).itemCount;
            if (index >= position + 1) {
                return i;
            }
        }
        return NONE;
    }

    public Line getLineOf(int position) {
        if (!isWidthSet()) {
            return null;
        }
        // A NONE index finds no key, so the result is null.
        return getLineByIndex(getLineIndex(position));
    }

    /**
     * Returns the total item count of the lines before lineIndex, which is the position of that
     * line's first item.
     */
    public int getLineStartPosition(int lineIndex) {
        if (!isWidthSet()) {
            return NONE;
        }
        int index = 0;
        for (int i = 0; i < lineIndex; i++) {
            index += this.lines.get(i).itemCount;
        }
        return index;
    }

    @SuppressWarnings("ConstantConditions")
    public Line getLineByIndex(int index) {
        if (!isWidthSet()) {
            return null;
        }
        return this.lines.get(index, null);
    }


    /**
     * True only when the position lies on a line after the first.
     */
    public boolean isMidLine(int position) {
        if (!isWidthSet()) {
            return false;
        }
        int lineIndex = getLineIndex(position);
        if (lineIndex == NONE) {
            return false;
        }
        return lineIndex > 0;
    }

    public boolean hasLineAfter(int position) {
        if (!isWidthSet()) {
            return false;
        }
        int lineIndex = getLineIndex(position);
        if (lineIndex == NONE) {
            return false;
        }
        // A missing next line yields Line.EMPTY, and equals compares field by field.
        return !this.lines.get(lineIndex + 1, Line.EMPTY).equals(Line.EMPTY);
    }

    public void clear() {
        sizes.clear();
        lines.clear();
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        // Sizes are kept, and every line is rebuilt for the new width.
        this.lines.clear();
        this.layoutLines();
    }

    /**
     * Walks from the highest key down so no size is overwritten before it is moved; after gaps
     * (insertEmpty, remove) that key is above sizes.size() - 1. The vacated slots are then
     * cleared.
     */
    private void shiftItems(int position, int count) {
        for (int i = this.sizes.size() == 0 ? -1 : this.sizes.keyAt(this.sizes.size() - 1); i >= position; i--) {
            this.sizes.put(i + count, this.sizes.get(i));
        }
        for (int i = position; i < position + count; i++) {
            this.sizes.remove(i);
        }
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public boolean isWidthSet() {
        return maxWidth > 0;
    }

    /**
     * Set by suspend so a batch of edits skips invalidation and relayout. The lines stay stale
     * until resume.
     */
    boolean suspended = false;

    public void suspend() {
        this.suspended = true;
    }

    public void resume() {
        this.suspended = false;
        this.lines.clear();
        this.layoutLines();
    }

    @SuppressWarnings("ConstantConditions")
    private void layoutLines() {
        if (!isWidthSet()) {
            return;
        }
        if (suspended) {
            return;
        }
        // This is the first position not covered by any line. It is NONE when every stored size is
        // covered, in which case sizes.get(-1) is null and the loop does not run.
        int startAt = countMeasured();
        android.graphics.Point curSize = this.sizes.get(startAt, null);
        int curLineIndex = this.lines.size();
        // When startAt is one past the last laid-out item, no line contains it, so a fresh line
        // starts at index lines.size().
        Line curLine = getLineOf(startAt);
        if (curLine == null) {
            curLine = new Line();
        } else {
            curLineIndex = getLineIndex(startAt);
        }
        int curWidth = curLine.totalWidth;
        int curCount = 0;
        // The loop stops at the first position without a size, so items after a gap are left
        // without a line.
        for (; curSize != null; curSize = this.sizes.get(startAt, null)) {
            curCount++;
            curWidth += curSize.x;
            // Width overflow closes the current line and the item opens the next one. E.g.
            // maxWidth 300 with widths 200, 150 gives lines [200] and [150]. An item wider than
            // maxWidth on a line still empty stays on that line.
            if (curWidth > this.maxWidth && curLine.itemCount > 0) {
                this.lines.put(curLineIndex, curLine);
                curLine = new Line();
                addToLine(curLine, curSize, startAt);
                curLineIndex++;
                curWidth = curSize.x;
                curCount = 1;
            } else {
                // With no item limit, only the width check above can close a line.
                if (this.maxItemsPerLine <= 0) {
                    addToLine(curLine, curSize, startAt);
                } else {
                    // curCount includes the current item. With a limit of 2, the third item
                    // reaches 3 and opens a new line.
                    if (curCount <= maxItemsPerLine) {
                        addToLine(curLine, curSize, startAt);
                    } else {
                        this.lines.put(curLineIndex, curLine);
                        curLine = new Line();
                        addToLine(curLine, curSize, startAt);
                        curLineIndex++;
                        curWidth = curSize.x;
                        curCount = 1;
                    }
                }
            }
            startAt++;
        }
        // Stores the trailing partial line, and an empty line is never stored.
        if (curLine.itemCount > 0) {
            this.lines.append(curLineIndex, curLine);
        }
    }

    private void addToLine(Line line, android.graphics.Point size, int sizeIndex) {
        line.itemCount++;
        line.totalWidth += size.x;
        // The >= effect in the next check means that on ties the later position wins. For example,
        // heights 40, 60 and 60 at positions 7, 8 and 9 give maxHeightIndex 9.
        line.maxHeight = size.y > line.maxHeight ? size.y : line.maxHeight;
        if (size.y == line.maxHeight) {
            line.maxHeightIndex = sizeIndex;
        }
    }

    private int clampCount(int position, int itemCount) {
        return (position + itemCount > this.sizes.size()) ? this.sizes.size() - position : itemCount;
    }

    @SuppressWarnings("ConstantConditions")
    private void invalidateFrom(int position) {
        if (suspended) {
            return;
        }
        int lineIndex = getLineIndex(position);
        Line line = this.lines.get(lineIndex, null);
        if (line == null && this.lines.size() > 0) {
            this.lines.remove(this.lines.size() - 1);
        }
        while (line != null) {
            this.lines.remove(lineIndex++);
            line = this.lines.get(lineIndex, null);
        }
    }

    private int countMeasured() {
        int measured = 0;
        for (int i = 0; i < this.lines.size(); i++) {
            measured += this.lines.get(i).itemCount;
        }
        // Returns NONE when there is nothing left to lay out.
        return measured >= this.sizes.size() ? NONE : measured;
    }
}
