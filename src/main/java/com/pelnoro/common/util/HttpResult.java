package com.pelnoro.common.util;

/**
 * A server reply carrying one value: {"status": bool, "state": int, "message": str, "result": T}.
 * State 0 means the login token is no longer valid.
 */
public class HttpResult<T> {

    private boolean status;
    private int state;
    private String message;
    private T result;

    public boolean isStatus() {
        return status;
    }

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
