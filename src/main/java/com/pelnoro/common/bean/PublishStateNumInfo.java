package com.pelnoro.common.bean;

import com.google.gson.annotations.SerializedName;

/**
 * How many of the user's posts are in each state; the reply's keys are the states:
 * "1" showing, "2" finished, "3" expired, "4" all. Kotlin callers read them as `_$1` .. `_$4`.
 */
public class PublishStateNumInfo {
    @SerializedName("1")
    public StateNum _$1;
    @SerializedName("2")
    public StateNum _$2;
    @SerializedName("3")
    public StateNum _$3;
    @SerializedName("4")
    public StateNum _$4;

    /**
     * The count of one state, as a numeric string.
     */
    public static class StateNum {
        private String count;

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }
    }
}
