package com.pelnoro.common.bean;

/**
 * WeChat's user info reply; only openid is read (empty when the reply carries none).
 */
public class WeChatUserInfo {
    private String openid = "";

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
