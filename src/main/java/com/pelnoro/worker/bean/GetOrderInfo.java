/*
 * Holds one order offer as plain get/set fields with no logic of its own. Every value except down
 * and remain_time is a string, so any number, coordinate or money figure must be parsed by the
 * code that reads it.
 */
package com.pelnoro.worker.bean;

/**
 * One open order offered to workers (worker/index).
 * Statuses are numeric strings; latitude/longitude and money are numeric strings; down and remain_time are seconds of the grab countdown.
 */
public class GetOrderInfo {
    /**
     * A string here, while OrderInfo keeps order_id as an int, so moving an id between the two
     * beans needs a conversion.
     */
    private String order_id;
    private String order_status;
    private String type;
    private String pay_before_after;
    private String pay_status;
    private String address;
    /**
     * Latitude and longitude stay as strings; turning them into numbers for a map or a distance is
     * left to callers.
     */
    private String latitude;
    private String longitude;
    private String add_time;
    private String reserve_time;
    private String distance;
    /**
     * The order, worker and added money are three separate strings; this class adds nothing up, so
     * any total is the reader's job.
     */
    private String order_money;
    private String worker_money;
    private String add_money;
    /**
     * Primitive int, so an unset value reads as 0 rather than null, unlike the string fields.
     */
    private int down;
    private int remain_time;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPay_before_after() {
        return pay_before_after;
    }

    public void setPay_before_after(String pay_before_after) {
        this.pay_before_after = pay_before_after;
    }

    public String getPay_status() {
        return pay_status;
    }

    public void setPay_status(String pay_status) {
        this.pay_status = pay_status;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getReserve_time() {
        return reserve_time;
    }

    public void setReserve_time(String reserve_time) {
        this.reserve_time = reserve_time;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getOrder_money() {
        return order_money;
    }

    public void setOrder_money(String order_money) {
        this.order_money = order_money;
    }

    public String getWorker_money() {
        return worker_money;
    }

    public void setWorker_money(String worker_money) {
        this.worker_money = worker_money;
    }

    public String getAdd_money() {
        return add_money;
    }

    public void setAdd_money(String add_money) {
        this.add_money = add_money;
    }

    public int getDown() {
        return down;
    }

    public void setDown(int down) {
        this.down = down;
    }

    /**
     * Returns the stored value unchanged; nothing here counts it down over time.
     */
    public int getRemain_time() {
        return remain_time;
    }

    /**
     * Plain setter; a ticking countdown display must call it again or keep its own clock.
     */
    public void setRemain_time(int remain_time) {
        this.remain_time = remain_time;
    }
}
