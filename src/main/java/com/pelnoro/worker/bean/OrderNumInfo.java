package com.pelnoro.worker.bean;

/**
 * How many orders are in one status (order_status), count as a numeric string.
 */
public class OrderNumInfo {
    private int order_status;
    private String count;

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
