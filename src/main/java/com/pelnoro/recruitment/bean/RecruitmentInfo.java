/*
 * Holds one job-ad list entry as twelve private String fields behind plain getters and setters
 * that keep values exactly as given. Its fields match JobWantedInfo's one for one, except that
 * company_name takes the place of nick_name and user_name. A field that was never set reads as
 * null.
 */
package com.pelnoro.recruitment.bean;

/**
 * One job ad in the recruitment lists.
 * price_type "2" means salary negotiable; order_status "2" and is_offline "0"/"1" are numeric strings.
 */
public class RecruitmentInfo {
    private String id;
    private String title;
    private String company_name;
    /**
     * Both bounds are stored even when price_type is "2". Nothing here clears or ignores them.
     */
    private String job_benefits_low;
    private String job_benefits_high;
    private String price_type;
    private String city;
    private String area;
    private String exper_require;
    private String add_time;
    /**
     * Any text is accepted. The setter does not restrict the value to the documented "2".
     */
    private String order_status;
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

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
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
