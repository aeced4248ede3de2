package com.torroro.shadow.bean;

/**
 * One download record: the pasted link, a preview picture address (may be null) and the time.
 */
public class HttpBeanDown {

    /**
     * Primitive, so a missing id parses as 0.
     */
    private int id;
    private String downloadSource;
    /**
     * Null when the record has no preview; check before loading it.
     */
    private String downloadPicView;
    private String createTime;

    public int getId() {
        return id;
    }

    public String getDownloadSource() {
        return downloadSource;
    }

    public String getDownloadPicView() {
        return downloadPicView;
    }

    public String getCreateTime() {
        return createTime;
    }
}
