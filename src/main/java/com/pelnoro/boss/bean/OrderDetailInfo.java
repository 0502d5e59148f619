/*
 * Holds one order's full detail: parties, location, status, times, money, up to five photos,
 * payment and the worker's last position. Almost every value is a String. Most getters turn null
 * into "", so views can show them without null checks. getPay_before_after, getAdd_money,
 * getReserve_time and getWorker_money have no fallback and can return null. work_status is an
 * Object whose getter can return either a String or the stored value, and remain_time and down are
 * longs that start at 0.
 */
package com.pelnoro.boss.bean;

public class OrderDetailInfo {

    private String order_id;    //订单主id
    private String type;    //保修类型：0-企业内部保修 1-维修
    private String boss_id; //	用户id
    private String boss_name;
    private String worker_id;   //	工人id
    private String worker_name;
    private String build_name;  //	地址
    private String contacts;    //	联系人
    private String c_phone;  //	电话
    private String address;    //详细地址(文本)
    /**
     * Declared Object rather than String, so it holds whatever value type was assigned. See
     * getWork_status for what callers get back.
     */
    private Object work_status; //1已出发    2已到位     3正在维修
    private String order_status;    //订单状态：1-接单中 2-已结单 3-已完成
    private String add_time;    //下单时间
    private String accept_time; //接单时间
    private String finish_time; //完成时间
    private String longitude;   //	经度
    private String latitude;    //	纬度
    private String equipment;    //故障设备
    private String order_money; //	本单金额
    private String extra_money; //	本单附加费
    private String photo_img1;  //	图片1
    private String photo_img2;  //	图片2
    private String photo_img3;  //	图片3
    private String photo_img4;  //	图片4
    private String photo_img5;  //	图片5
    private String order_remark;    //	备注
    private String pay_type;    //	支付方式：1-微信支付 2-支付宝支付 5-水滴余额支付 6-微信公众号支付
    private String pay_time;    //	支付时间
    private String pay_status;  //	支付状态：0-未支付 1-已支付
    private String is_cancel;   //	是否取消（0-正常订单 1-已取消）
    private String is_back; //	是否退单（0-正常订单 1-已退单）
    private String applicant; //	申请人
    private String a_phone; //	电话
    private String detail;   ///故障表述
    /**
     * No null fallback in its getter, unlike most fields here.
     */
    private String worker_money;//单笔给工人
    private String type_desc;  //模式描述（商保）

    private String add_money;  //追加金额
    private String reserve_time;   //预约时间

    private String w_location_time;  //位置定位时间  （月-日 时:分）例如：05-05 12:30
    private String avatar;      //工人头像
    private String w_latitude;   //	工人纬度
    private String w_longitude;  //   	工人经度
    private String nick_name;//	用户名字
    /**
     * Its getter has no fallback, so null is possible alongside "0" and "1".
     */
    private String pay_before_after;//	0:接单后付款，1:接单前付款--接单付款的订单，追加的金额只能在平台，入账入余额

    public String getNick_name() {
        // Null gives "", so callers can test isEmpty() instead of checking for null.
        if(nick_name==null){
            return "";
        }
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    /**
     * Returns null when unset, so compare with "1".equals(getPay_before_after()) rather than
     * calling equals on the result.
     */
    public String getPay_before_after() {
        return pay_before_after;
    }

    public void setPay_before_after(String pay_before_after) {
        this.pay_before_after = pay_before_after;
    }

    /**
     * These are primitive longs, so they start at 0 and can never be null. A stored 0 cannot be
     * told apart from a value that was never set.
     */
    private long remain_time;
    private long down;

    public long getRemain_time() {
        return remain_time;
    }

    public void setRemain_time(long remain_time) {
        this.remain_time = remain_time;
    }
    public long getDown() {
        return down;
    }

    public void setDown(long down) {
        this.down = down;
    }

    /**
     * Returns null when unset. A caller parsing it as a number must check for null first, or new
     * BigDecimal(null) throws.
     */
    public String getAdd_money() {
        return add_money;
    }

    public void setAdd_money(String add_money) {
        this.add_money = add_money;
    }

    /**
     * Returns null when unset, unlike the time getters below, which give "".
     */
    public String getReserve_time() {
        return reserve_time;
    }

    public void setReserve_time(String reserve_time) {
        this.reserve_time = reserve_time;
    }

    /**
     * Null gives "". Callers can test isEmpty() to tell a missing location time from a set one.
     */
    public String getW_location_time() {
        if(w_location_time==null){
            return "";
        }
        return w_location_time;
    }

    public void setW_location_time(String w_location_time) {
        this.w_location_time = w_location_time;
    }

    public String getAvatar() {
        if(avatar==null){
            return "";
        }
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Gives "" when unset. Double.parseDouble("") throws NumberFormatException, so check isEmpty()
     * before parsing.
     */
    public String getW_latitude() {
        if(w_latitude==null){
            return "";
        }
        return w_latitude;
    }

    public void setW_latitude(String w_latitude) {
        this.w_latitude = w_latitude;
    }

    /**
     * Same as the worker latitude: check for "" before parsing, or a missing coordinate throws.
     */
    public String getW_longitude() {
        if(w_longitude==null){
            return "";
        }
        return w_longitude;
    }

    public void setW_longitude(String w_longitude) {
        this.w_longitude = w_longitude;
    }

    /**
     * Returns null when unset, so check for null before showing or parsing the amount.
     */
    public String getWorker_money() {
        return worker_money;
    }

    public void setWorker_money(String worker_money) {
        this.worker_money = worker_money;
    }

    /**
     * Null gives "". An unset id therefore reads as empty text, never as null.
     */
    public String getOrder_id() {
        if(order_id==null){
            return "";
        }
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getType() {
        if(type==null){
            return "";
        }
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBoss_id() {
        if(boss_id==null){
            return "";
        }
        return boss_id;
    }

    public void setBoss_id(String boss_id) {
        this.boss_id = boss_id;
    }

    public String getBoss_name() {
        if(boss_name==null){
            return "";
        }
        return boss_name;
    }

    public void setBoss_name(String boss_name) {
        this.boss_name = boss_name;
    }

    public String getWorker_id() {
        if(worker_id==null){
            return "";
        }
        return worker_id;
    }

    public void setWorker_id(String worker_id) {
        this.worker_id = worker_id;
    }

    public String getWorker_name() {
        if(worker_name==null){
            return "";
        }
        return worker_name;
    }

    public void setWorker_name(String worker_name) {
        this.worker_name = worker_name;
    }

    public String getBuild_name() {
        if(build_name==null){
            return "";
        }
        return build_name;
    }

    public void setBuild_name(String build_name) {
        this.build_name = build_name;
    }

    public String getContacts() {
        if(contacts==null){
            return "";
        }
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getC_phone() {
        if(c_phone==null){
            return "";
        }
        return c_phone;
    }

    public void setC_phone(String c_phone) {
        this.c_phone = c_phone;
    }

    /**
     * Gives "" when unset. Parsing "" as a double throws, so test isEmpty() before building a map
     * position.
     */
    public String getLongitude() {
        if(longitude==null){
            return "";
        }
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Same rule as getLongitude: "" means unset and must not be parsed.
     */
    public String getLatitude() {
        if(latitude==null){
           return "";
        }
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getAddress() {
        if(address==null){
            return "";
        }
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Gives "" when unset, so a comparison with "1", "2" or "3" matches none of them.
     */
    public String getOrder_status() {
        if(order_status==null){
            return "";
        }
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    /**
     * When null, returns the String "" instead of null. Otherwise it returns the stored object
     * unchanged, which may be a String or a number. An Integer 2 and the String "2" are not equal
     * under equals, so convert with String.valueOf before comparing.
     */
    public Object getWork_status() {
        if(work_status==null){
            return "";
        }
        return work_status;
    }

    public void setWork_status(Object work_status) {
        this.work_status = work_status;
    }

    public String getEquipment() {
        if(equipment==null){
            return "";
        }
        return equipment;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    /**
     * Gives "" when unset. new BigDecimal("") and Double.parseDouble("") both throw, so check for
     * empty before doing arithmetic.
     */
    public String getOrder_money() {
        if(order_money==null){
            return "";
        }
        return order_money;
    }

    public void setOrder_money(String order_money) {
        this.order_money = order_money;
    }

    /**
     * Same empty-string rule as getOrder_money: check isEmpty() before parsing.
     */
    public String getExtra_money() {
        if(extra_money==null){
            return "";
        }
        return extra_money;
    }

    public void setExtra_money(String extra_money) {
        this.extra_money = extra_money;
    }

    public String getAdd_time() {
        if(add_time==null){
            return "";
        }
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getAccept_time() {
        if(accept_time==null){
            return "";
        }
        return accept_time;
    }

    public void setAccept_time(String accept_time) {
        this.accept_time = accept_time;
    }

    public String getFinish_time() {
        if(finish_time==null){
            return "";
        }
        return finish_time;
    }

    public void setFinish_time(String finish_time) {
        this.finish_time = finish_time;
    }

    /**
     * "" marks an empty photo slot. Each of the five slots is checked on its own, so a gap is
     * possible, such as img2 empty while img3 is set.
     */
    public String getPhoto_img1() {
        if(photo_img1==null){
            return "";
        }
        return photo_img1;
    }

    public void setPhoto_img1(String photo_img1) {
        this.photo_img1 = photo_img1;
    }

    public String getPhoto_img2() {
        if(photo_img2==null){
            return "";
        }
        return photo_img2;
    }

    public void setPhoto_img2(String photo_img2) {
        this.photo_img2 = photo_img2;
    }

    public String getPhoto_img3() {
        if(photo_img3==null){
            return "";
        }
        return photo_img3;
    }

    public void setPhoto_img3(String photo_img3) {
        this.photo_img3 = photo_img3;
    }

    public String getPhoto_img4() {
        if(photo_img4==null){
            return "";
        }
        return photo_img4;
    }

    public void setPhoto_img4(String photo_img4) {
        this.photo_img4 = photo_img4;
    }

    public String getPhoto_img5() {
        if(photo_img5==null){
            return "";
        }
        return photo_img5;
    }

    public void setPhoto_img5(String photo_img5) {
        this.photo_img5 = photo_img5;
    }

    public String getOrder_remark() {
        if(order_remark==null){
            return "";
        }
        return order_remark;
    }

    public void setOrder_remark(String order_remark) {
        this.order_remark = order_remark;
    }

    /**
     * Gives "" when unset. The code is text, so compare it with "1", not with the int 1.
     */
    public String getPay_type() {
        if(pay_type==null){
            return "";
        }
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getPay_time() {
        if(pay_time==null){
            return "";
        }
        return pay_time;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    public String getPay_status() {
        if(pay_status==null){
            return "";
        }
        return pay_status;
    }

    public void setPay_status(String pay_status) {
        this.pay_status = pay_status;
    }

    /**
     * A String flag here, while OrderBeanInfo keeps it as an int. "1".equals(getIs_cancel()) is
     * false both for "0" and for an unset value, which gives "".
     */
    public String getIs_cancel() {
        if(is_cancel==null){
            return "";
        }
        return is_cancel;
    }

    public void setIs_cancel(String is_cancel) {
        this.is_cancel = is_cancel;
    }

    /**
     * Same handling as getIs_cancel: "" when unset. Compare the result against "1" as text.
     */
    public String getIs_back() {
        if(is_back==null){
            return "";
        }
        return is_back;
    }

    public void setIs_back(String is_back) {
        this.is_back = is_back;
    }

    public String getApplicant() {
        if(applicant==null){
            return "";
        }
        return applicant;
    }

    public void setApplicant(String applicant) {
        this.applicant = applicant;
    }

    public String getA_phone() {
        if(a_phone==null){
            return "";
        }
        return a_phone;
    }

    public void setA_phone(String a_phone) {
        this.a_phone = a_phone;
    }

    public String getDetail() {
        if(detail==null){
            return "";
        }
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * Null gives "", so an order with no mode description shows blank text.
     */
    public String getType_desc() {
        if(type_desc==null){
            return "";
        }
        return type_desc;
    }

    public void setType_desc(String type_desc) {
        this.type_desc = type_desc;
    }
}
