/*
 * Holds one money record as plain text and untyped objects, with a getter and a setter for each
 * field and no validation, parsing or arithmetic. Four getters, for revenue_type, price, addtime
 * and state, turn a stored null into an empty string, so callers can show or compare them without
 * a null check. Every other getter returns the stored value as is, null included. Seven fields are
 * declared Object, so their runtime type is whatever the setter was given, and readers must check
 * it before casting.
 */
package com.pelnoro.common.bean;

public class ProfitInfo {

    private String id;
    private String uid;
    private String revenue_type;
    private String type;
    /**
     * Amounts and times in this class are strings, so a caller who needs numbers or dates must
     * parse them and handle text that does not parse.
     */
    private String price;
    private String addtime;
    private String state;
    private String name;
    /**
     * This is declared Object while alipay_account is a String, so the two account fields cannot
     * be read the same way; the getter hands back whatever was stored.
     */
    private Object wechat_account;
    private String alipay_account;
    private Object card;
    private Object bank;
    /**
     * Kept as text like price and get_price; no relation between the three amounts is checked or
     * computed here.
     */
    private String cost_price;   //手续费
    private String get_price;
    private Object partner_trade_no;
    private Object payment_no;
    private Object payment_time;
    private Object admin_id;
    private String handle_time;
    private String remark;



    private String amount_status;
    private String order_id;
    private String cash_prop;
    private String pay_type;
    private String pay_no;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getCash_prop() {
        return cash_prop;
    }

    public void setCash_prop(String cash_prop) {
        this.cash_prop = cash_prop;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getPay_no() {
        return pay_no;
    }

    public void setPay_no(String pay_no) {
        this.pay_no = pay_no;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAmount_status() {
        return amount_status;
    }

    public void setAmount_status(String amount_status) {
        this.amount_status = amount_status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRevenue_type() {
        // Null becomes an empty string, so after setRevenue_type(null) this getter returns ""
        // rather than null.
        return revenue_type==null?"":revenue_type;
    }

    public void setRevenue_type(String revenue_type) {
        this.revenue_type = revenue_type;
    }


    public String getPrice() {
        // The empty-string fallback is still not a number: Double.parseDouble(getPrice()) on an
        // unset price throws NumberFormatException, so numeric callers need their own guard.
        return price==null?"":price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAddtime() {
        return addtime==null?"":addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getState() {
        return state==null?"":state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getType() {
        // Unlike getRevenue_type, this getter has no null fallback, so an unset type comes back as
        // null.
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getWechat_account() {
        return wechat_account;
    }

    public void setWechat_account(Object wechat_account) {
        this.wechat_account = wechat_account;
    }

    public String getAlipay_account() {
        return alipay_account;
    }

    public void setAlipay_account(String alipay_account) {
        this.alipay_account = alipay_account;
    }

    public Object getCard() {
        return card;
    }

    public void setCard(Object card) {
        this.card = card;
    }

    public Object getBank() {
        return bank;
    }

    public void setBank(Object bank) {
        this.bank = bank;
    }

    public String getCost_price() {
        return cost_price;
    }

    public void setCost_price(String cost_price) {
        this.cost_price = cost_price;
    }

    public String getGet_price() {
        return get_price;
    }

    public void setGet_price(String get_price) {
        this.get_price = get_price;
    }

    public Object getPartner_trade_no() {
        return partner_trade_no;
    }

    public void setPartner_trade_no(Object partner_trade_no) {
        this.partner_trade_no = partner_trade_no;
    }

    public Object getPayment_no() {
        return payment_no;
    }

    public void setPayment_no(Object payment_no) {
        this.payment_no = payment_no;
    }

    public Object getPayment_time() {
        return payment_time;
    }

    public void setPayment_time(Object payment_time) {
        this.payment_time = payment_time;
    }

    public Object getAdmin_id() {
        return admin_id;
    }

    public void setAdmin_id(Object admin_id) {
        this.admin_id = admin_id;
    }

    public String getHandle_time() {
        return handle_time;
    }

    public void setHandle_time(String handle_time) {
        this.handle_time = handle_time;
    }
}
