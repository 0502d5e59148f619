package com.pelnoro.worker.bean;

/**
 * One extra-cost row a worker enters (type "1" a part, otherwise other); the list is posted as JSON.
 */
public class CostInfo {
    private String type = "1";
    private String price = "";
    private String content = "";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
