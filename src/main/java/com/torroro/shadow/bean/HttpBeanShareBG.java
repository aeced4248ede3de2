package com.torroro.shadow.bean;

/**
 * Background picture of the invite card.
 */
public class HttpBeanShareBG {

    /**
     * The only field read; Gson leaves it null when the reply has none.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
