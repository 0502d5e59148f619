/*
 * Carries a login flag, an authorization code and a type string; the constructor takes them in the
 * order isLogin, code, type.
 */
package com.pelnoro.common.bean;

public class WeChatLoginEvent {

    public String type;
    public String code;//授权码
    public boolean isLogin;//是否登陆


    public WeChatLoginEvent(boolean isLogin, String code ,String type) {
        this.type=type;
        this.code = code;
        this.isLogin = isLogin;
    }
}
