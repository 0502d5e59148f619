/*
 * Holds platform settings: ad image, pricing and fee modes, withdrawal limits, cost and share
 * percentages, service phone, cache days, a display switch, pendant choices and open payment
 * types. Every scalar value is a String, so callers parse numbers themselves. Four getters give a
 * fallback when the field is null: roll_time gives "3", switch_case and home_img give "0", and
 * user_customer gives "". The other getters and both lists can return null.
 */
package com.pelnoro.boss.bean;

import java.util.List;

public class MoneyInfo {

    private String home_img;//	Boss端首页广告图. 默认:0（无），
    private String low_price_order_before;//	[未付未做]-不计费. 默认:0（不计费），
    private String low_price_order_after;//	[未付已做]-不计费. 默认:1（不计费），
    private String low_price_delay_before;//	[异常未付]-处理费. 默认:1（存储费），
    private String low_price_delay_after;//	[异常已付]-保管费. 默认:2（保管费），
    private String delay_price;//	滞留延时每日单价(元). 默认:10，
    private String single_cash_limit;//	单次工资提现上限(0为无限制). 默认:1000，
    private String single_cash_min;//	单次工资提现限额(0为无限制). 默认:1000，
    private String two_in_price;//	工时余额-微信充值单价. 默认:13，
    private String two_out_price;//	工时余额-微信提现单价. 默认:12，
    private String cost_prop;//	平台成本占比%. 默认:13，
    private String cash_prop;//	平台分成占比%. 默认:22，
    private String user_customer;//	用户端客服电话
    private String roll_time;//app缓存 单位 天
    private String switch_case;//0：隐藏 1：展示
    private List<SetJobBean> set_job;//	挂件列表

    /**
     * Returns the stored list itself, so a caller's changes to it change this object. Null if
     * never set.
     */
    public List<SetJobBean> getSet_job() {
        return set_job;
    }

    public void setSet_job(List<SetJobBean> set_job) {
        this.set_job = set_job;
    }

    public String getRoll_time() {
        // Null gives "3", so callers can parse the result without a null check. Any non-null text,
        // even an empty one, is returned as is.
        if(roll_time==null){
            return "3";
        }
        return roll_time;
    }

    public void setRoll_time(String roll_time) {
        this.roll_time = roll_time;
    }

    public String getSwitch_case() {
        // Null gives "0", the hidden setting in the field note.
        if(switch_case==null){
            return "0";
        }
        return switch_case;
    }

    public void setSwitch_case(String switch_case) {
        this.switch_case = switch_case;
    }

    public String getUser_customer() {
        // Null gives "" so the phone can be shown or tested with isEmpty() without a null check.
        if(user_customer==null){
            return "";
        }
        return user_customer;
    }

    public void setUser_customer(String user_customer) {
        this.user_customer = user_customer;
    }

    public String getHome_img() {
        // Null gives "0", the no-image value in the field note.
        if(home_img==null){
            return  "0";
        }
        return home_img;
    }

    public void setHome_img(String home_img) {
        this.home_img = home_img;
    }

    /**
     * From here on the getters have no fallback and return null when unset.
     */
    public String getLow_price_order_before() {
        return low_price_order_before;
    }

    public void setLow_price_order_before(String low_price_order_before) {
        this.low_price_order_before = low_price_order_before;
    }

    public String getLow_price_order_after() {
        return low_price_order_after;
    }

    public void setLow_price_order_after(String low_price_order_after) {
        this.low_price_order_after = low_price_order_after;
    }

    public String getLow_price_delay_before() {
        return low_price_delay_before;
    }

    public void setLow_price_delay_before(String low_price_delay_before) {
        this.low_price_delay_before = low_price_delay_before;
    }

    public String getLow_price_delay_after() {
        return low_price_delay_after;
    }

    public void setLow_price_delay_after(String low_price_delay_after) {
        this.low_price_delay_after = low_price_delay_after;
    }

    public String getDelay_price() {
        return delay_price;
    }

    public void setDelay_price(String delay_price) {
        this.delay_price = delay_price;
    }

    public String getSingle_cash_min() {
        return single_cash_min;
    }

    public void setSingle_cash_min(String single_cash_min) {
        this.single_cash_min = single_cash_min;
    }

    public String getTwo_in_price() {
        return two_in_price;
    }

    public void setTwo_in_price(String two_in_price) {
        this.two_in_price = two_in_price;
    }

    public String getTwo_out_price() {
        return two_out_price;
    }

    public void setTwo_out_price(String two_out_price) {
        this.two_out_price = two_out_price;
    }

    public String getCost_prop() {
        return cost_prop;
    }

    public void setCost_prop(String cost_prop) {
        this.cost_prop = cost_prop;
    }

    public String getCash_prop() {
        return cash_prop;
    }

    public void setCash_prop(String cash_prop) {
        this.cash_prop = cash_prop;
    }

    public String getSingle_cash_limit() {
        return single_cash_limit;
    }

    public void setSingle_cash_limit(String single_cash_limit) {
        this.single_cash_limit = single_cash_limit;
    }

    /**
     * cash_desc : 提现说明文本
     */

    private String cash_desc;

    public String getCash_desc() {
        return cash_desc;
    }

    public void setCash_desc(String cash_desc) {
        this.cash_desc = cash_desc;
    }

    /**
     * One entry of set_job, with both id and name kept as strings.
     */
    public static class SetJobBean {
        /**
         * id : 0
         * name : 默认（无）
         */

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Builds text such as SetJobBean{id='0', name='x'}. A null field prints as null.
         */
        @Override
        public String toString() {
            return "SetJobBean{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    /**
     * 通用：1-微信支付 2-支付宝支付 5-余额支付
     * 用户端：3-微信小程序支付 6-微信公众号支付
     */
    private  List<String> open_pay_type;

    /**
     * Returns the stored list reference, which may be null. Each entry is a payment-type code as a
     * string, for example "1".
     */
    public List<String> getOpen_pay_type() {
        return open_pay_type;
    }

    public void setOpen_pay_type(List<String> open_pay_type) {
        this.open_pay_type = open_pay_type;
    }
}
