package com.pelnoro.home.bean;

/**
 * One banner or case picture.
 */
public class BannerInfo {
    private String img_url;

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }
}
