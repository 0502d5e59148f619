/*
 * Holds a supplier page in two parts: the nested UserBean with the supplier's own fields, and the
 * supplier's posts as DemandInfo objects. There is no logic here; each getter returns the stored
 * reference, so a user or list that was never set stays null.
 */
package com.pelnoro.common.bean;

import java.util.List;

/**
 * A parts supplier's page: the supplier and its posts.
 */
public class ManufacturerInfo {
    private UserBean user;
    /**
     * The posts use the DemandInfo shape, so their order_status and is_offline strings are read
     * the same way as in the post lists.
     */
    private List<DemandInfo> list;

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public List<DemandInfo> getList() {
        return list;
    }

    public void setList(List<DemandInfo> list) {
        this.list = list;
    }

    /**
     * Static, so it can be created without a ManufacturerInfo instance; it holds only the
     * supplier's profile strings.
     */
    public static class UserBean {
        private String user_name;
        private String true_name;
        private String supply_name;
        private String avatar;
        private String add_time;
        /**
         * A flag kept as a string; compare it with equals, because this class gives its values no
         * meaning.
         */
        private String is_supply_check;

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getTrue_name() {
            return true_name;
        }

        public void setTrue_name(String true_name) {
            this.true_name = true_name;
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

        public String getAdd_time() {
            return add_time;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }

        public String getIs_supply_check() {
            return is_supply_check;
        }

        public void setIs_supply_check(String is_supply_check) {
            this.is_supply_check = is_supply_check;
        }
    }
}
