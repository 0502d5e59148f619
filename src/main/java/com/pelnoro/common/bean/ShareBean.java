/*
 * Holds two int codes and an action string; the constructor takes its arguments in the order flag,
 * action, type.
 */
package com.pelnoro.common.bean;

public class ShareBean {
    public int flag;
    public int type;
    public String action;

    public ShareBean(int flag, String action, int type) {
        this.flag = flag;
        this.type = type;
        this.action = action;
    }
}
