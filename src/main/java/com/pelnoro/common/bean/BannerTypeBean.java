package com.pelnoro.common.bean;

/**
 * One page of a detail banner: type 1 a video (url of the video), 0 an image.
 */
public class BannerTypeBean {
    private int type;
    private String url;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
