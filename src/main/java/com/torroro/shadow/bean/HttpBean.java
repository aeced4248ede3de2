package com.torroro.shadow.bean;

/**
 * Common reply wrapper of every call: code "0" is success, message is shown to the user, and
 * data holds the payload as Gson parsed it.
 */
public class HttpBean {

    private String code;
    private String message;
    /**
     * Left untyped so one wrapper serves every call; each caller turns the payload into its own
     * bean.
     */
    private Object data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
