/*
 * Carries an order id, the amount paid to the worker and that payment's result, all as strings.
 */
package com.pelnoro.boss.bean;

public class AddMoneyEvent {
    public String order_id;     //订单id
    public String order_money;   //支付金额(付给工人的)
    public String state;        //付给工人金额的最终状态 1:成功 2:失败

    public AddMoneyEvent(String order_id, String order_money, String state) {
        this.order_id = order_id;
        this.order_money = order_money;
        this.state = state;
    }

}
