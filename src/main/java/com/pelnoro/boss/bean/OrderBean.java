/*
 * Holds one order row as five int fields and one text field, with plain getters and setters.
 */
package com.pelnoro.boss.bean;

/**
 * One order in the boss's order list (order/list.html).
 */
public class OrderBean {
    private int order_id;
    /**
     * Int fields default to 0, so a missing key and a sent 0 look the same. Unlike NewOrderInfo,
     * these values compare as numbers with ==.
     */
    private int order_status;
    private int is_cancel;
    private int is_back;
    private int pay_status;
    /**
     * The only text field, which is null until set and not parsed as a time.
     */
    private String add_time;

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public int getIs_cancel() {
        return is_cancel;
    }

    public void setIs_cancel(int is_cancel) {
        this.is_cancel = is_cancel;
    }

    public int getIs_back() {
        return is_back;
    }

    public void setIs_back(int is_back) {
        this.is_back = is_back;
    }

    public int getPay_status() {
        return pay_status;
    }

    public void setPay_status(int pay_status) {
        this.pay_status = pay_status;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }
}
