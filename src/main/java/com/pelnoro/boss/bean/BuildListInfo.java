/*
 * Holds a reply of saved sites: a success flag, a numeric state, a message and a list of ListBean
 * sites. ListBean implements Parcelable, so it can travel inside an Intent or Bundle.
 * writeToParcel flattens its seven strings, and CREATOR rebuilds them through the Parcel
 * constructor in the same order.
 */
package com.pelnoro.boss.bean;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * Reply of build/list: the boss's saved sites.
 */
public class BuildListInfo {
    private boolean status;
    private int state;
    private String msg;
    /**
     * Null until set, so callers should check it before iterating.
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

    /**
     * One saved site; passed between screens as the "data" extra.
     */
    public static class ListBean implements Parcelable {
        private String build_id;
        private String address;
        private String contacts;
        private String c_phone;
        private String detail;
        /**
         * Coordinates stay text and must be parsed before any use as numbers. For example,
         * Double.parseDouble("30.5") gives 30.5, while null or empty text throws.
         */
        private String latitude;
        private String longitude;

        /**
         * The empty constructor sits beside the Parcel one so the bean can also be built field by
         * field through the setters.
         */
        public ListBean() {
        }

        public String getBuild_id() {
            return build_id;
        }

        public void setBuild_id(String build_id) {
            this.build_id = build_id;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getContacts() {
            return contacts;
        }

        public void setContacts(String contacts) {
            this.contacts = contacts;
        }

        public String getC_phone() {
            return c_phone;
        }

        public void setC_phone(String c_phone) {
            this.c_phone = c_phone;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        /**
         * Reads must follow the exact order of writeToParcel. Reading address before build_id
         * would swap the two values without raising any error.
         */
        protected ListBean(Parcel in) {
            build_id = in.readString();
            address = in.readString();
            contacts = in.readString();
            c_phone = in.readString();
            detail = in.readString();
            latitude = in.readString();
            longitude = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeString and readString carry a null string as null, so unset fields survive the
            // round trip unchanged.
            dest.writeString(build_id);
            dest.writeString(address);
            dest.writeString(contacts);
            dest.writeString(c_phone);
            dest.writeString(detail);
            dest.writeString(latitude);
            dest.writeString(longitude);
        }

        @Override
        public int describeContents() {
            // Zero declares that the parcel holds no file descriptors.
            return 0;
        }

        /**
         * Android looks this field up by the exact name CREATOR when rebuilding the bean, so
         * renaming it breaks unparcelling.
         */
        public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
            @Override
            public ListBean createFromParcel(Parcel in) {
                return new ListBean(in);
            }

            @Override
            public ListBean[] newArray(int size) {
                return new ListBean[size];
            }
        };
    }
}
