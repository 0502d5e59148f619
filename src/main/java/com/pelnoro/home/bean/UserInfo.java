/*
 * Plain data holder for a user's profile, filled by Gson from the "user_info" JSON returned at
 * registration and then kept by the app and its preferences. Field names match the JSON keys, so
 * renaming a field changes which key it reads. Every getter and setter passes values straight
 * through except getTrue_name.
 */
package com.pelnoro.home.bean;

public class UserInfo {

    /**
     * Has no initializer, so it stays null when the JSON lacks the key.
     */
    private String login_token;

    /**
     * Numeric fields start at 0, which is what remains when the JSON omits their keys.
     */
    private int user_id = 0;
    private int area_id = 0;
    private int user_type = 0;
    private String true_name = "";
    private int query_radius = 0;
    private int user_class = 0;
    private float order_rate = 0;
    private int cash_limit = 0;
    private int is_supply_check = 0;
    private int expired = 0;

    public int getIs_supply_check() {
        return is_supply_check;
    }

    public void setIs_supply_check(int is_supply_check) {
        this.is_supply_check = is_supply_check;
    }

    public String getLogin_token() {
        return login_token;
    }

    public void setLogin_token(String login_token) {
        this.login_token = login_token;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getArea_id() {
        return area_id;
    }

    public void setArea_id(int area_id) {
        this.area_id = area_id;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public String getTrue_name() {
        // Returns "" when the JSON carried an explicit null, so callers never get null from this
        // getter.
        return true_name == null ? "" : true_name;
    }

    public void setTrue_name(String true_name) {
        this.true_name = true_name;
    }

    public int getQuery_radius() {
        return query_radius;
    }

    public void setQuery_radius(int query_radius) {
        this.query_radius = query_radius;
    }

    public int getUser_class() {
        return user_class;
    }

    public void setUser_class(int user_class) {
        this.user_class = user_class;
    }

    public float getOrder_rate() {
        return order_rate;
    }

    public void setOrder_rate(float order_rate) {
        this.order_rate = order_rate;
    }

    public int getCash_limit() {
        return cash_limit;
    }

    public void setCash_limit(int cash_limit) {
        this.cash_limit = cash_limit;
    }

    public int getExpired() {
        return expired;
    }

    public void setExpired(int expired) {
        this.expired = expired;
    }
}
