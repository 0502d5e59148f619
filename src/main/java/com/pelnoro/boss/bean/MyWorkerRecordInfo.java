/*
 * Holds one finished order as three text fields, an address, a type description and a finish time,
 * with plain getters and setters.
 */
package com.pelnoro.boss.bean;

/**
 * One finished order in a worker's record.
 */
public class MyWorkerRecordInfo {
    private String address;
    private String type_desc;
    /**
     * Kept as received text; nothing here reads it as a date.
     */
    private String finish_time;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getType_desc() {
        return type_desc;
    }

    public void setType_desc(String type_desc) {
        this.type_desc = type_desc;
    }

    public String getFinish_time() {
        return finish_time;
    }

    public void setFinish_time(String finish_time) {
        this.finish_time = finish_time;
    }
}
