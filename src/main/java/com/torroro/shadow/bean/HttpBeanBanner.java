package com.torroro.shadow.bean;

/**
 * One home page banner picture.
 */
public class HttpBeanBanner {

    /**
     * Only the picture address is read; Gson skips any other fields of the reply.
     */
    private String picUrl;

    public String getPicUrl() {
        return picUrl;
    }
}
