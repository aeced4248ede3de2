package com.torroro.shadow.bean;

/**
 * One feedback entry: title is the user's feedback, content the reply (empty until answered).
 */
public class HttpBeanOpinion {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
