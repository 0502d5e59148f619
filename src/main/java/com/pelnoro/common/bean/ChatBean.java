/*
 * A plain holder of one message, with a getter and setter per field and no checks. A reader tells
 * the kind of message by testing which of content, image and video is set, because no field here
 * records the kind.
 */
package com.pelnoro.common.bean;

/**
 * One chat message; exactly one of content, image (URL) and video (URL) is non-empty.
 */
public class ChatBean {
    private String user_id;
    private String avatar;
    private String content;
    private String image;
    private String video;
    /**
     * Kept as the string that was set; nothing here parses it as a time.
     */
    private String add_time;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }
}
