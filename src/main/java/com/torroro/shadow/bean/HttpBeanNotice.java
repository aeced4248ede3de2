package com.torroro.shadow.bean;

/**
 * One home page notice; the content is HTML shown by RuleActivity.
 */
public class HttpBeanNotice {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
