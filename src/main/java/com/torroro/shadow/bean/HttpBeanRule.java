package com.torroro.shadow.bean;

/**
 * An agreement or rule page; the content is HTML.
 */
public class HttpBeanRule {

    private String title;
    /**
     * HTML markup; the notice and opinion beans reuse both fields.
     */
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
