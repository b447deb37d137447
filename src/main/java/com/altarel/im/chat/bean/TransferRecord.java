/*
 * Gives a page of wallet records as one list. PageDataBean is a plain holder with getters and
 * setters only, and its fields serve both the records as sent and the month rows that are inserted
 * into the same list.
 */
package com.altarel.im.chat.bean;

import java.util.List;

/**
 * The user's wallet records as the server sends them; the list shows them with a title row per
 * month (a PageDataBean with isTitle set, made on the client).
 */
public class TransferRecord {
    /**
     * Null when the reply carries no list; because title rows share this element type, a reader
     * checks isTitle before treating a row as a record.
     */
    private List<PageDataBean> pageData;

    public List<PageDataBean> getPageData() {
        return pageData;
    }

    public void setPageData(List<PageDataBean> pageData) {
        this.pageData = pageData;
    }

    public static class PageDataBean {
        private String desc;
        private double money;
        /** 1 succeeded. */
        private int status;
        /** Milliseconds. */
        private long time;
        /** 1, 2, 3, 4, 7, 10 and 12 are money out. */
        private int type;
        /**
         * Defaults to false, so rows parsed from the reply count as records unless the reply sets
         * the flag.
         */
        private boolean title;
        /**
         * month and the two totals default to 0; they sit beside the record fields so that one
         * type can serve both kinds of row.
         */
        private int month;
        private double totalInMoney;
        private double totalOutMoney;

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public double getMoney() {
            return money;
        }

        public void setMoney(double money) {
            this.money = money;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public boolean isTitle() {
            return title;
        }

        public void setTitle(boolean title) {
            this.title = title;
        }

        public int getMonth() {
            return month;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public double getTotalInMoney() {
            return totalInMoney;
        }

        public void setTotalInMoney(double totalInMoney) {
            this.totalInMoney = totalInMoney;
        }

        public double getTotalOutMoney() {
            return totalOutMoney;
        }

        public void setTotalOutMoney(double totalOutMoney) {
            this.totalOutMoney = totalOutMoney;
        }
    }
}
