/*
 * Wraps a single type string in a public field set at construction.
 */
package com.pelnoro.common.bean;

public class WeChatLoginTypeEvent {

    public String type;

    public WeChatLoginTypeEvent(String type) {
        this.type=type;
    }
}
