/*
 * Holds one user's account data as nineteen private String fields, each read and written through a
 * plain getter and setter pair that neither checks nor converts the value. Every value is text,
 * including the numeric flags and the balance, so callers compare strings or parse them
 * themselves. A field that was never set reads as null.
 */
package com.pelnoro.home.bean;

/**
 * The signed-in user's account as user/userinfo returns it.
 * Flags are numeric strings: user_type "1" boss / "2" worker, is_check and is_supply_check "0" none / "1" verified / "2" in review / "3" failed, isreceive and issend "0"/"1"; amount is the balance.
 */
public class UserInfoBean {
    private String user_name;
    private String true_name;
    private String nick_name;
    private String avatar;
    private String company_name;
    /**
     * Being a String, "01" and "1" are different values here, and a comparison with the documented
     * "1" matches only that exact text.
     */
    private String user_type;
    private String openid;
    /**
     * Any string is kept. A value outside the four documented states, such as "4", passes through
     * setIs_check unchanged.
     */
    private String is_check;
    private String identity_zheng;
    private String identity_fan;
    private String supply_name;
    private String supply_zheng;
    private String supply_fan;
    private String supply_license;
    private String supply_auth;
    /**
     * This is a separate field from is_check with the same four documented values, so one can read
     * "1" while the other reads "3".
     */
    private String is_supply_check;
    private String isreceive;
    /**
     * This is kept as "0"/"1" text, while WorkerMineActivity holds its issend as an Int and sends
     * an Int to worker/issend. Moving a value between the two needs a conversion.
     */
    private String issend;
    /**
     * The balance stays text, so it must be parsed before any arithmetic. For example, "12.50" has
     * to become a number before adding to it, and a null value cannot be parsed at all.
     */
    private String amount;

    public String getUser_name() {
        return user_name;
    }

    /**
     * Like every setter in this class, it stores the argument as given, null included. Nothing
     * trims or validates it.
     */
    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getTrue_name() {
        return true_name;
    }

    public void setTrue_name(String true_name) {
        this.true_name = true_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getIs_check() {
        return is_check;
    }

    public void setIs_check(String is_check) {
        this.is_check = is_check;
    }

    public String getIdentity_zheng() {
        return identity_zheng;
    }

    public void setIdentity_zheng(String identity_zheng) {
        this.identity_zheng = identity_zheng;
    }

    public String getIdentity_fan() {
        return identity_fan;
    }

    public void setIdentity_fan(String identity_fan) {
        this.identity_fan = identity_fan;
    }

    public String getSupply_name() {
        return supply_name;
    }

    public void setSupply_name(String supply_name) {
        this.supply_name = supply_name;
    }

    public String getSupply_zheng() {
        return supply_zheng;
    }

    public void setSupply_zheng(String supply_zheng) {
        this.supply_zheng = supply_zheng;
    }

    public String getSupply_fan() {
        return supply_fan;
    }

    public void setSupply_fan(String supply_fan) {
        this.supply_fan = supply_fan;
    }

    public String getSupply_license() {
        return supply_license;
    }

    public void setSupply_license(String supply_license) {
        this.supply_license = supply_license;
    }

    public String getSupply_auth() {
        return supply_auth;
    }

    public void setSupply_auth(String supply_auth) {
        this.supply_auth = supply_auth;
    }

    public String getIs_supply_check() {
        return is_supply_check;
    }

    public void setIs_supply_check(String is_supply_check) {
        this.is_supply_check = is_supply_check;
    }

    public String getIsreceive() {
        return isreceive;
    }

    public void setIsreceive(String isreceive) {
        this.isreceive = isreceive;
    }

    public String getIssend() {
        return issend;
    }

    public void setIssend(String issend) {
        this.issend = issend;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
