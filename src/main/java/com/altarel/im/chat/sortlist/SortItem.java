package com.altarel.im.chat.sortlist;

/**
 * An item of an A–Z list: the thing itself and the letter it is filed under.
 */
public class SortItem<T> {
    /**
     * This field is public because FriendSorter reads it directly; getBean returns the same value.
     */
    public T bean;
    private String firstLetter;

    public SortItem(T bean, String firstLetter) {
        this.bean = bean;
        this.firstLetter = firstLetter;
    }

    public T getBean() {
        return bean;
    }

    /** "A" … "Z", or "#" for a name that starts otherwise. */
    public String getFirstLetter() {
        return firstLetter;
    }
}
