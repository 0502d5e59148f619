/*
 * A plain holder for one post as it appears in a list, with one getter and setter per field and no
 * conversions. Type, status and offline flags are strings, so a check compares them with equals
 * against values such as "3" or "1" rather than parsing them. image is the only field that is not
 * a String; it stays null when it was never set, so a reader tests it before taking an entry.
 */
package com.pelnoro.common.bean;

import java.util.List;

/**
 * One published supply/demand or parts post (type "1".."4"; sub_type for type "3").
 * order_status "3" means finished; is_offline "1" means taken off the shelf; prices are numeric strings.
 */
public class DemandInfo {
    private String order_id;
    private String uid;
    private String phone;
    private String type;
    private String sub_type;
    private String title;
    private String address;
    private String province;
    private String city;
    private String content;
    private List<String> image;
    /**
     * Kept as it was received; this class does not say how it affects the display of unit_price.
     */
    private String price_type;
    /**
     * A numeric string such as "12.50". Parse it with a decimal type before doing arithmetic,
     * because a double cannot hold 0.1 exactly.
     */
    private String unit_price;
    private String unit;
    /**
     * The view count as text; parse it before comparing or adding.
     */
    private String view_num;
    /**
     * Kept as the string received; nothing here parses it as a date.
     */
    private String add_time;
    private String order_status;
    private String is_offline;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSub_type() {
        return sub_type;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the stored list itself, not a copy, so a change made through it changes this object.
     */
    public List<String> getImage() {
        return image;
    }

    /**
     * Stores the given list by reference; later changes by the caller show through getImage.
     */
    public void setImage(List<String> image) {
        this.image = image;
    }

    public String getPrice_type() {
        return price_type;
    }

    public void setPrice_type(String price_type) {
        this.price_type = price_type;
    }

    public String getUnit_price() {
        return unit_price;
    }

    public void setUnit_price(String unit_price) {
        this.unit_price = unit_price;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getView_num() {
        return view_num;
    }

    public void setView_num(String view_num) {
        this.view_num = view_num;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getIs_offline() {
        return is_offline;
    }

    public void setIs_offline(String is_offline) {
        this.is_offline = is_offline;
    }
}
