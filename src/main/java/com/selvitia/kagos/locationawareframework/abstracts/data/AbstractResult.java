package com.selvitia.kagos.locationawareframework.abstracts.data;

/**
 * Result handed to a callback: a result code, on failure a message, and whether the result was
 * sent on ("Y"), is in a sent batch ("P") or not yet ("N").
 */
public abstract class AbstractResult extends AbstractData {
    private String code;
    private String message;
    private String isSend;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getIsSend() {
        return isSend;
    }

    public void setIsSend(String isSend) {
        this.isSend = isSend;
    }
}
