/*
 * Holds one job-wanted list entry as thirteen private String fields behind plain getters and
 * setters that store and return values unchanged. Salary bounds, times and status flags are all
 * text, so any ordering, range check or numeric display is left to the caller. A field that was
 * never set reads as null.
 */
package com.pelnoro.recruitment.bean;

/**
 * One job-wanted post in the recruitment lists.
 * user_name is the poster's phone number; nick_name may be empty.
 */
public class JobWantedInfo {
    /**
     * RecruitDeatilInfo has no id field, so this value is not carried in the detail bean.
     */
    private String id;
    private String title;
    private String nick_name;
    private String user_name;
    /**
     * Low and high are independent strings, and nothing here keeps low at or below high. Setting
     * "8000" and "5000" keeps both exactly as given.
     */
    private String job_benefits_low;
    private String job_benefits_high;
    private String price_type;
    private String city;
    private String area;
    private String exper_require;
    private String add_time;
    private String order_status;
    /**
     * order_status and is_offline accept any text. RecruitmentInfo documents is_offline as
     * "0"/"1", and this class uses the same name and type for it.
     */
    private String is_offline;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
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

    public String getPrice_type() {
        return price_type;
    }

    public void setPrice_type(String price_type) {
        this.price_type = price_type;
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

    public String getExper_require() {
        return exper_require;
    }

    public void setExper_require(String exper_require) {
        this.exper_require = exper_require;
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
