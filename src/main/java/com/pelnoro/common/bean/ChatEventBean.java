package com.pelnoro.common.bean;

/**
 * 刷新聊天数据
 */

public class ChatEventBean {
}
