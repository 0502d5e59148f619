/*
 * Holds one order as mutable fields with get/set pairs and no logic of its own. It can be filled
 * field by field through the no-argument constructor and the setters, or mostly at once through
 * the long constructor. Numbers use int, double or float, not strings, so readers get typed values
 * but must handle float rounding for money.
 */
package com.pelnoro.worker.bean;

/**
 * One order as the old order screens read it (order detail, worker and boss dialogs).
 */
public class OrderInfo {
    /**
     * An int, unlike the string order_id of GetOrderInfo.
     */
    private int order_id;
    private int order_status;
    private String order_time;
    private int pay_status;
    private String pay_time;
    private int pay_type;
    private String remark;
    /**
     * Coordinates are doubles, so they are 0.0 rather than null when never set.
     */
    private double latitude;
    private double longitude;
    private String address;
    /**
     * An int flag, so readers compare it as a number, not a boolean.
     */
    private int is_urgent;
    private int build_id;
    /**
     * Money is a float, which keeps only about seven significant digits, so sums such as money
     * plus extra_money may need rounding before display.
     */
    private float money;
    private float extra_money;
    private String contacts;
    private String contact_phone;
    private String build_name;
    private String equipment;
    private String detail;
    /**
     * Five fixed photo slots instead of a list; each may be null when unset, and there is no slot
     * for a sixth.
     */
    private String photo_img1;
    private String photo_img2;
    private String photo_img3;
    private String photo_img4;
    private String photo_img5;
    /**
     * Kept apart from order_status; nothing in this class keeps the two in step.
     */
    private int work_status;
    private String type_desc;
    /**
     * The numeric type and the type_desc text are set separately, and nothing here checks that
     * they agree.
     */
    private int type;
    /**
     * A separate float from money; the long constructor does not set it.
     */
    private float order_money;
    private String add_time;
    private String worker_name;

    /**
     * Leaves numbers at 0 and strings at null until the setters fill them in.
     */
    public OrderInfo() {
    }

    /**
     * Sets every field except order_money, add_time and worker_name, which stay at 0 or null; use
     * the setters for those three.
     */
    public OrderInfo(int order_id, int order_status, String order_time, int pay_status, String pay_time, int pay_type, String remark, double latitude, double longitude, String address, int is_urgent, int build_id, float money, float extra_money, String contacts, String contact_phone, String build_name, String equipment, String detail, String photo_img1, String photo_img2, String photo_img3, String photo_img4, String photo_img5, int work_status, String type_desc, int type) {
        this.order_id = order_id;
        this.order_status = order_status;
        this.order_time = order_time;
        this.pay_status = pay_status;
        this.pay_time = pay_time;
        this.pay_type = pay_type;
        this.remark = remark;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.is_urgent = is_urgent;
        this.build_id = build_id;
        this.money = money;
        this.extra_money = extra_money;
        this.contacts = contacts;
        this.contact_phone = contact_phone;
        this.build_name = build_name;
        this.equipment = equipment;
        this.detail = detail;
        this.photo_img1 = photo_img1;
        this.photo_img2 = photo_img2;
        this.photo_img3 = photo_img3;
        this.photo_img4 = photo_img4;
        this.photo_img5 = photo_img5;
        this.work_status = work_status;
        this.type_desc = type_desc;
        this.type = type;
    }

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

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public int getPay_status() {
        return pay_status;
    }

    public void setPay_status(int pay_status) {
        this.pay_status = pay_status;
    }

    public String getPay_time() {
        return pay_time;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    public int getPay_type() {
        return pay_type;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getIs_urgent() {
        return is_urgent;
    }

    public void setIs_urgent(int is_urgent) {
        this.is_urgent = is_urgent;
    }

    public int getBuild_id() {
        return build_id;
    }

    public void setBuild_id(int build_id) {
        this.build_id = build_id;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public float getExtra_money() {
        return extra_money;
    }

    public void setExtra_money(float extra_money) {
        this.extra_money = extra_money;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    public String getBuild_name() {
        return build_name;
    }

    public void setBuild_name(String build_name) {
        this.build_name = build_name;
    }

    public String getEquipment() {
        return equipment;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getPhoto_img1() {
        return photo_img1;
    }

    public void setPhoto_img1(String photo_img1) {
        this.photo_img1 = photo_img1;
    }

    public String getPhoto_img2() {
        return photo_img2;
    }

    public void setPhoto_img2(String photo_img2) {
        this.photo_img2 = photo_img2;
    }

    public String getPhoto_img3() {
        return photo_img3;
    }

    public void setPhoto_img3(String photo_img3) {
        this.photo_img3 = photo_img3;
    }

    public String getPhoto_img4() {
        return photo_img4;
    }

    public void setPhoto_img4(String photo_img4) {
        this.photo_img4 = photo_img4;
    }

    public String getPhoto_img5() {
        return photo_img5;
    }

    public void setPhoto_img5(String photo_img5) {
        this.photo_img5 = photo_img5;
    }

    public int getWork_status() {
        return work_status;
    }

    public void setWork_status(int work_status) {
        this.work_status = work_status;
    }

    public String getType_desc() {
        return type_desc;
    }

    public void setType_desc(String type_desc) {
        this.type_desc = type_desc;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getOrder_money() {
        return order_money;
    }

    /**
     * With the long constructor, this setter is the only way to give order_money a value.
     */
    public void setOrder_money(float order_money) {
        this.order_money = order_money;
    }

    public String getAdd_time() {
        return add_time;
    }

    /**
     * Neither constructor takes add_time, so it is null until this setter runs.
     */
    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getWorker_name() {
        return worker_name;
    }

    /**
     * Neither constructor takes worker_name, so it stays null unless this is called.
     */
    public void setWorker_name(String worker_name) {
        this.worker_name = worker_name;
    }
}
