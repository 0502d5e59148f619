/*
 * Holds the detail of one post as twenty-two private String fields plus one List of image strings,
 * each behind a plain getter and setter. Many field names match those of the list-entry classes
 * RecruitmentInfo and JobWantedInfo, while province, address, recruit_number, validity_date,
 * is_show, shield_word and image appear only here. Values are stored and returned unchanged, and a
 * field that was never set reads as null.
 */
package com.pelnoro.recruitment.bean;

import java.util.List;

/**
 * The detail of one job ad or job-wanted post (job/detail).
 * shield_word is the JSON text of the hidden-from CompanyInfo list; image holds full image URLs.
 */
public class RecruitDeatilInfo {
    /**
     * This is uid, not id: unlike the list entries, this bean has no id field.
     */
    private String uid;
    private String user_name;
    /**
     * Both nick_name and company_name are present here. Each list class has only one of them:
     * JobWantedInfo has nick_name and RecruitmentInfo has company_name.
     */
    private String nick_name;
    private String company_name;
    private String title;
    private String price_type;
    /**
     * The salary bounds are separate strings, and nothing here checks that low is at or below
     * high.
     */
    private String job_benefits_low;
    private String job_benefits_high;
    /**
     * recruit_number and recruit_age are text, so a count such as "3" must be parsed before any
     * arithmetic.
     */
    private String recruit_number;
    private String recruit_age;
    private String exper_require;
    private String work_exper;
    private String other_require;
    /**
     * The location comes as four separate strings. Nothing here joins them, so a combined text
     * from province, city, area and address is built by the caller.
     */
    private String province;
    private String city;
    private String area;
    private String address;
    private String add_time;
    private String validity_date;
    private String is_show;
    private String order_status;
    /**
     * This stays raw JSON text, not a list. A null or malformed value is stored as is and only
     * shows up when a caller parses it.
     */
    private String shield_word;
    /**
     * This is the only field that is not a String.
     */
    private List<String> image;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice_type() {
        return price_type;
    }

    public void setPrice_type(String price_type) {
        this.price_type = price_type;
    }

    public String getJob_benefits_low() {
        return job_benefits_low;
    }

    public void setJob_benefits_low(String job_benefits_low) {
        this.job_benefits_low = job_benefits_low;
    }

    public String getJob_benefits_high() {
        return job_benefits_high;
    }

    public void setJob_benefits_high(String job_benefits_high) {
        this.job_benefits_high = job_benefits_high;
    }

    public String getRecruit_number() {
        return recruit_number;
    }

    public void setRecruit_number(String recruit_number) {
        this.recruit_number = recruit_number;
    }

    public String getRecruit_age() {
        return recruit_age;
    }

    public void setRecruit_age(String recruit_age) {
        this.recruit_age = recruit_age;
    }

    public String getExper_require() {
        return exper_require;
    }

    public void setExper_require(String exper_require) {
        this.exper_require = exper_require;
    }

    public String getWork_exper() {
        return work_exper;
    }

    public void setWork_exper(String work_exper) {
        this.work_exper = work_exper;
    }

    public String getOther_require() {
        return other_require;
    }

    public void setOther_require(String other_require) {
        this.other_require = other_require;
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

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public String getIs_show() {
        return is_show;
    }

    public void setIs_show(String is_show) {
        this.is_show = is_show;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getShield_word() {
        return shield_word;
    }

    public void setShield_word(String shield_word) {
        this.shield_word = shield_word;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries through the result
     * changes this bean. It returns null, not an empty list, if the list was never set.
     */
    public List<String> getImage() {
        return image;
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show
     * through getImage.
     */
    public void setImage(List<String> image) {
        this.image = image;
    }
}
