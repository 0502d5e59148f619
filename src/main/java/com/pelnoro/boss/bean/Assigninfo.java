/*
 * Holds one reply as a success flag, a numeric state, a message and a list of ListBean entries,
 * each with an id, a name and an avatar string. It has only getters and setters and no checks, so
 * each value is exactly what was last set.
 */
package com.pelnoro.boss.bean;

import java.util.List;

/**
 * Reply of boss/assignuser: the people an order can be assigned to.
 */
public class Assigninfo {
    private boolean status;
    private int state;
    private String msg;
    /**
     * Stays null, not empty, until something sets it, so check it before looping.
     */
    private List<ListBean> list;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {
        /**
         * The id is kept as text, so compare it with equals rather than ==.
         */
        private String user_id;
        private String true_name;
        private String avatar;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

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
}
