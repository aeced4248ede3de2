package com.torroro.shadow.bean;

/**
 * One file to download. downloadType "0" is a picture, "1" a video.
 */
public class HttpBeanFileDown {

    private String downloadAddress;
    /**
     * A string, so compare with "0" or "1", not with numbers.
     */
    private String downloadType;

    public String getDownloadAddress() {
        return downloadAddress;
    }

    public String getDownloadType() {
        return downloadType;
    }
}
