package com.solmera.nuoya.bean;

/**
 * The server's answer: code 200 with data is a success, any other code carries a message.
 */
public class BaseCallModel<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
