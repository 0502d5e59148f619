/*
 * Extends the worker-side OrderInfo with two int flags, is_cancel and is_back. The long
 * constructor passes its first 27 arguments to OrderInfo in the same order and then stores the two
 * flags. The empty constructor leaves both flags at 0, the not-cancelled and not-returned values.
 */
package com.pelnoro.boss.bean;

import com.pelnoro.worker.bean.OrderInfo;

public class OrderBeanInfo extends OrderInfo {
    private int is_cancel;//	0-未取消 1-已取消
    private int is_back;//	0-未退单 1-已退单

    public OrderBeanInfo() {
    }

    /**
     * The argument order must match the super call exactly. Because several neighbouring
     * parameters share a type, a swap compiles without error.
     */
    public OrderBeanInfo(int order_id, int order_status, String order_time, int pay_status, String pay_time, int pay_type, String remark, double latitude, double longitude, String address, int is_urgent, int build_id, float money, float extra_money, String contacts, String contact_phone, String build_name, String equipment, String detail, String photo_img1, String photo_img2, String photo_img3, String photo_img4, String photo_img5, int work_status, String type_desc, int type, int is_cancel, int is_back) {
        super(order_id, order_status, order_time, pay_status, pay_time, pay_type, remark, latitude, longitude, address, is_urgent, build_id, money, extra_money, contacts, contact_phone, build_name, equipment, detail, photo_img1, photo_img2, photo_img3, photo_img4, photo_img5, work_status, type_desc, type);
        this.is_cancel = is_cancel;
        this.is_back = is_back;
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
}
