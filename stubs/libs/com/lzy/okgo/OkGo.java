// Stand-in for OkGo 2.x (com.lzy.okgo), which no registry serves: the entry point that makes requests.
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

public class OkGo {
    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    /** Generic as in OkGo 2.x (callers write post<String>); T is the type the callback converts to. */
    public static <T> PostRequest post(String url) {
        return new PostRequest(url);
    }
}
