package com.pelnoro.common.bean;

/**
 * The number of unread messages.
 */
public class MessageNumInfo {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
