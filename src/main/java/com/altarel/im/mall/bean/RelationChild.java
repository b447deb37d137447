/*
 * Groups a list of ProductOption entries with two counts. The counts are set separately from the
 * list, so nothing keeps firstChildNum equal to the list's size.
 */
package com.altarel.im.mall.bean;

import java.util.List;

public class RelationChild{
    private int otherChildNum;
    private int firstChildNum;
    /**
     * May be null until setFirstChildList is called; the getter returns the same reference it was
     * given.
     */
    private List<ProductOption> firstChildList ;

    public int getFirstChildNum() {
        return firstChildNum;
    }

    public void setFirstChildNum(int firstChildNum) {
        this.firstChildNum = firstChildNum;
    }

    public int getOtherChildNum() {
        return otherChildNum;
    }

    public void setOtherChildNum(int otherChildNum) {
        this.otherChildNum = otherChildNum;
    }

    public List<ProductOption> getFirstChildList() {
        return firstChildList;
    }

    public void setFirstChildList(List<ProductOption> firstChildList) {
        this.firstChildList = firstChildList;
    }

    /**
     * The list is joined through string concatenation, so a null list prints as "null".
     */
    @Override
    public String toString() {
        return "RelationChild{" +
                "otherChildNum=" + otherChildNum +
                ", firstChildNum=" + firstChildNum +
                ", firstChildList=" + firstChildList +
                '}';
    }
}
