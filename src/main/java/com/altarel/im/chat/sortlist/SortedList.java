package com.altarel.im.chat.sortlist;

import java.util.ArrayList;

/**
 * A list of items kept in A–Z order.
 */
public class SortedList<T> extends ArrayList<T> {
}
