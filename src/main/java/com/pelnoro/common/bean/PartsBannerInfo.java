package com.pelnoro.common.bean;

/**
 * One banner of the parts market; store_id (not empty and not "0") opens that supplier.
 */
public class PartsBannerInfo {
    private String img_url;
    private String store_id;

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }
}
