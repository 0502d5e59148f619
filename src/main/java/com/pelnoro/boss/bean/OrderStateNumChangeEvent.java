/*
 * Event carrying a type code that says which order list or count to refresh.
 */
package com.pelnoro.boss.bean;

public class OrderStateNumChangeEvent {
    public int type;//  0-刷新未完成订单 1-刷新未结算订单   2-刷新个人中心的订单状态数量
    public OrderStateNumChangeEvent(int type) {
        this.type = type;
    }
}
