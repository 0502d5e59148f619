/*
 * A plain holder for the full detail of one post, with a getter and setter per field and no logic.
 * It holds the poster's contact fields, the post's own fields and the fields that only parts posts
 * use. Every field is a String except image and video, which are lists. Nothing is converted:
 * flags and dates stay text, so checks compare strings with equals, and any field that was never
 * set reads as null. The getters for image and video return the stored lists, not copies.
 */
package com.pelnoro.common.bean;

import java.util.List;

/**
 * The detail of one published post (parts type "4" uses title, goods_province/goods_city, cat_id, name, key_word, parts_new_old).
 * validity_date "0" means no expiry; image and video hold full URLs.
 */
public class PublishDeatilInfo {
    private String user_id;
    private String phone;
    private String contacts;
    private String supply_name;
    private String avatar;
    /**
     * A flag string of the same kind as in ManufacturerInfo.UserBean; no value is given a meaning
     * here.
     */
    private String is_supply_check;
    private String type;
    private String sub_type;
    private String title;
    /**
     * address, province and city form one location and goods_province and goods_city another;
     * nothing here picks between them, so a reader chooses by type.
     */
    private String address;
    private String province;
    private String city;
    private String goods_province;
    private String goods_city;
    /**
     * A flag string stored next to the location fields, kept as received and not interpreted here.
     */
    private String is_country;
    private String price_type;
    /**
     * A numeric string. Parse it with a decimal type before doing arithmetic, because a double
     * cannot hold 0.1 exactly.
     */
    private String unit_price;
    private String unit;
    /**
     * equipment and floor_height are free text; floor_height is not a number here, so parse it
     * before comparing or sorting.
     */
    private String equipment;
    private String floor_height;
    private String content;
    private String trans_desc;
    /**
     * A string id, like the ids in PartsTabInfo, so compare it with equals and not with ==.
     */
    private String cat_id;
    private String name;
    private String key_word;
    private String parts_new_old;
    private String view_num;
    private String add_time;
    /**
     * Test for "0" with equals before any date parsing. expire_date is a separate field and
     * nothing here derives it from this one.
     */
    private String validity_date;
    private String expire_date;
    /**
     * A string code, compared with equals like the same field in DemandInfo.
     */
    private String order_status;
    /**
     * image and video are lists of URLs; either may be null when never set, so check them before
     * reading an entry.
     */
    private List<String> image;
    private List<String> video;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getSupply_name() {
        return supply_name;
    }

    public void setSupply_name(String supply_name) {
        this.supply_name = supply_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIs_supply_check() {
        return is_supply_check;
    }

    public void setIs_supply_check(String is_supply_check) {
        this.is_supply_check = is_supply_check;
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

    public String getGoods_province() {
        return goods_province;
    }

    public void setGoods_province(String goods_province) {
        this.goods_province = goods_province;
    }

    public String getGoods_city() {
        return goods_city;
    }

    public void setGoods_city(String goods_city) {
        this.goods_city = goods_city;
    }

    public String getIs_country() {
        return is_country;
    }

    public void setIs_country(String is_country) {
        this.is_country = is_country;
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

    public String getEquipment() {
        return equipment;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public String getFloor_height() {
        return floor_height;
    }

    public void setFloor_height(String floor_height) {
        this.floor_height = floor_height;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTrans_desc() {
        return trans_desc;
    }

    public void setTrans_desc(String trans_desc) {
        this.trans_desc = trans_desc;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey_word() {
        return key_word;
    }

    public void setKey_word(String key_word) {
        this.key_word = key_word;
    }

    public String getParts_new_old() {
        return parts_new_old;
    }

    public void setParts_new_old(String parts_new_old) {
        this.parts_new_old = parts_new_old;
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

    public String getValidity_date() {
        return validity_date;
    }

    public void setValidity_date(String validity_date) {
        this.validity_date = validity_date;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public void setExpire_date(String expire_date) {
        this.expire_date = expire_date;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    /**
     * Returns the held list, so adding to or removing from it changes this object.
     */
    public List<String> getImage() {
        return image;
    }

    public void setImage(List<String> image) {
        this.image = image;
    }

    public List<String> getVideo() {
        return video;
    }

    public void setVideo(List<String> video) {
        this.video = video;
    }
}
