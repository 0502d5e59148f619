// Stand-in for OkGo 2.x HttpHeaders: the headers handed to a request (callers add none).
package com.lzy.okgo.model;

public class HttpHeaders {
}
