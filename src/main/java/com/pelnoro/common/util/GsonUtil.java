package com.pelnoro.common.util;

import com.google.gson.Gson;

/**
 * One shared Gson for parsing the server's replies.
 */
public class GsonUtil {

    private static Gson gson;

    public static synchronized Gson getInstance() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }
}
