/*
 * Gson fills these three texts from a message reply, and NewsAdapter shows each one unchanged.
 */
package com.torroro.shadow.bean;

/**
 * One message of the user's message list.
 */
public class HttpBeanMessage {

    private String title;
    private String content;
    private String createTime;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }
}
