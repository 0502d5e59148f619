/*
 * A plain holder for one row of the conversation list, with a getter and setter per field and no
 * logic. Every field, the unread count included, is a String, so any number has to be parsed
 * before use, and any unset field reads as null.
 */
package com.pelnoro.common.bean;

/**
 * One conversation in the message list: the other party (names, user_type) and the unread count.
 * chat_id is the other party's id to chat with; id is the conversation's own id (used to delete it).
 */
public class ChatListBean {
    private String id;
    private String chat_id;
    private String user_id;
    private String user_name;
    /**
     * Kept as it was received; this class gives its values no meaning.
     */
    private String user_type;
    private String type;
    /**
     * true_name, nick_name, company_name and supply_name sit side by side, and this class chooses
     * none of them, so the reader picks the name to show.
     */
    private String true_name;
    private String nick_name;
    private String company_name;
    private String supply_name;
    private String avatar;
    /**
     * The unread count as text. Parse it before comparing it with zero, and handle null when it
     * was never set.
     */
    private String count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChat_id() {
        return chat_id;
    }

    public void setChat_id(String chat_id) {
        this.chat_id = chat_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTrue_name() {
        return true_name;
    }

    public void setTrue_name(String true_name) {
        this.true_name = true_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getSupply_name() {
        return supply_name;
    }

    public void setSupply_name(String supply_name) {
        this.supply_name = supply_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
