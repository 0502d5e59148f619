package com.pelnoro.common.util;

import java.util.List;

/**
 * A server reply carrying a list: {"status": bool, "state": int, "message": str, "result": [T]}.
 * State 0 means the login token is no longer valid.
 */
public class HttpResultList<T> {

    private boolean status;
    private int state;
    private String message;
    private List<T> result;

    public boolean isStatus() {
        return status;
    }

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public List<T> getResult() {
        return result;
    }
}
