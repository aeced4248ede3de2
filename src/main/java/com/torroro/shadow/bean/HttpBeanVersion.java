package com.torroro.shadow.bean;

/**
 * The latest version of the app and the address it is downloaded from.
 */
public class HttpBeanVersion {

    /**
     * Compared as an exact string with the installed versionName; any difference counts as an
     * update.
     */
    private String version;
    private String address;

    public String getVersion() {
        return version;
    }

    public String getAddress() {
        return address;
    }
}
