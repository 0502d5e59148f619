/*
 * Holds the ranking as two lists of different shapes: Info1Bean has an avatar, and Info2Bean has a
 * nick_name in its place, so one kind of entry cannot go into the other list. Counts are strings
 * in both. Nothing here sorts the lists, so entries stay in the order they were set.
 */
package com.pelnoro.common.bean;

import java.util.List;

/**
 * The order ranking: reward_desc (the rules text), info_1 the top three, info_2 the rest.
 */
public class RankInfo {
    private String reward_desc;
    private List<Info1Bean> info_1;
    private List<Info2Bean> info_2;

    public String getReward_desc() {
        return reward_desc;
    }

    public void setReward_desc(String reward_desc) {
        this.reward_desc = reward_desc;
    }

    public List<Info1Bean> getInfo_1() {
        return info_1;
    }

    public void setInfo_1(List<Info1Bean> info_1) {
        this.info_1 = info_1;
    }

    public List<Info2Bean> getInfo_2() {
        return info_2;
    }

    public void setInfo_2(List<Info2Bean> info_2) {
        this.info_2 = info_2;
    }

    /**
     * The entry shape for info_1: a name, an avatar and a count.
     */
    public static class Info1Bean {
        private String true_name;
        private String avatar;
        /**
         * The count stays text. Parse it before ranking, because as text "10" sorts before "9".
         */
        private String count;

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

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }
    }

    /**
     * The entry shape for info_2: it has both true_name and nick_name and no avatar, and this
     * class chooses neither name.
     */
    public static class Info2Bean {
        private String true_name;
        private String nick_name;
        private String count;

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

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }
    }
}
