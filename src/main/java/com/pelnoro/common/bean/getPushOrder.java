/*
 * Wraps one OrderDetailInfo in a public field set at construction.
 */
package com.pelnoro.common.bean;

import com.pelnoro.boss.bean.OrderDetailInfo;

public class getPushOrder {

    public OrderDetailInfo info;

    public getPushOrder(OrderDetailInfo info) {
        this.info = info;
    }
}
