/*
 * A marker type with no fields, so only the type itself carries information.
 */
package com.pelnoro.common.bean;

public class LogoutEvent {

    public LogoutEvent() {
    }
}
