package com.pelnoro.common.util;

/**
 * A server reply without data: {"status": bool, "state": int, "message": str}. State 0 means the
 * login token is no longer valid.
 */
public class HttpNotResult {

    private boolean status;
    private int state;
    private String message;

    public boolean isStatus() {
        return status;
    }

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }
}
