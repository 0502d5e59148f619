/*
 * Holds one worker entry as ten text fields with plain getters and setters and no logic. Two sets
 * of name and picture fields sit side by side: true_name and avatar, and auto_name, auto_avatar
 * and nick_name. Nothing here picks between them, so whichever screen reads the bean has to
 * choose.
 */
package com.pelnoro.boss.bean;

/**
 * One worker in the boss's worker list (address/list).
 * is_system "1" marks a worker added by hand (true_name/avatar); otherwise the auto_ fields and nick_name are shown.
 */
public class MyWorkerInfo {
    /**
     * The id is text, so compare it with equals.
     */
    private String id;
    /**
     * A text flag, so test it with "1".equals(is_system); this gives false for null instead of
     * throwing.
     */
    private String is_system;
    private String true_name;
    private String nick_name;
    private String auto_name;
    private String avatar;
    private String auto_avatar;
    private String user_name;
    /**
     * Counts arrive as text. Integer.parseInt("12") gives 12, but null or empty text throws, so
     * check first before doing any arithmetic.
     */
    private String finish_num;
    private String all_finish_num;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIs_system() {
        return is_system;
    }

    public void setIs_system(String is_system) {
        this.is_system = is_system;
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

    public String getAuto_name() {
        return auto_name;
    }

    public void setAuto_name(String auto_name) {
        this.auto_name = auto_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAuto_avatar() {
        return auto_avatar;
    }

    public void setAuto_avatar(String auto_avatar) {
        this.auto_avatar = auto_avatar;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getFinish_num() {
        return finish_num;
    }

    public void setFinish_num(String finish_num) {
        this.finish_num = finish_num;
    }

    public String getAll_finish_num() {
        return all_finish_num;
    }

    public void setAll_finish_num(String all_finish_num) {
        this.all_finish_num = all_finish_num;
    }
}
