package com.pelnoro.worker.bean;

/**
 * One reason a worker can give for stopping a repair, with the compensation it pays.
 */
public class CanNotRepairInfo {
    private String id;
    private String content;
    private String cost_price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCost_price() {
        return cost_price;
    }

    public void setCost_price(String cost_price) {
        this.cost_price = cost_price;
    }
}
