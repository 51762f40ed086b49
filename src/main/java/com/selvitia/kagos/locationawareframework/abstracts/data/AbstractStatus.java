package com.selvitia.kagos.locationawareframework.abstracts.data;

/**
 * Immediate status of a request: a status code, a message and, on failure, the exception.
 */
public abstract class AbstractStatus extends AbstractData {
    private String code;
    private String message;
    private Exception exception;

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

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
