/*
 * Holds a name and an avatar string for one looked-up user. Both stay null until set, and nothing
 * is checked.
 */
package com.pelnoro.boss.bean;

/**
 * The registered user found by phone number.
 */
public class NameByPhoneInfo {
    private String true_name;
    private String avatar;

    public String getTrue_name() {
        return true_name;
    }

    public void setTrue_name(String true_name) {
        this.true_name = true_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
