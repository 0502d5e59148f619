package com.pelnoro.boss.bean;

/**
 * One building (site) of the boss, picked when publishing an order.
 */
public class BuildInfo {
    private int build_id;
    private String build_name;

    public int getBuild_id() {
        return build_id;
    }

    public void setBuild_id(int build_id) {
        this.build_id = build_id;
    }

    public String getBuild_name() {
        return build_name;
    }

    public void setBuild_name(String build_name) {
        this.build_name = build_name;
    }
}
