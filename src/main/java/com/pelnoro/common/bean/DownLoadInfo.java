/*
 * A plain holder of five strings with a getter and setter each and no checks. download_num has to
 * be parsed before it is compared or incremented, and any field that was never set reads as null.
 */
package com.pelnoro.common.bean;

/**
 * One downloadable document or case file.
 */
public class DownLoadInfo {
    private String id;
    private String name;
    private String file_url;
    private String add_time;
    private String download_num;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getDownload_num() {
        return download_num;
    }

    public void setDownload_num(String download_num) {
        this.download_num = download_num;
    }
}
