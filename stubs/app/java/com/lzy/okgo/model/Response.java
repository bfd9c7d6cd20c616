/*
 * Stand-in for OkGo's Response (com.lzy.okgo, not served): HTTP code, body and message.
 */
package com.lzy.okgo.model;

public class Response<T> {
    private final int code;
    private final T body;
    private final String message;

    public Response(int code, T body, String message) {
        this.code = code;
        this.body = body;
        this.message = message;
    }

    public int code() {
        return code;
    }

    public T body() {
        return body;
    }

    public String message() {
        return message;
    }
}
