/*
 * Stand-in for RxEasyHttp's ApiException: a failed request, with the HTTP status as its code, or
 * UNKNOWN when no answer (or no readable one) came back.
 */
package com.zhouyou.http.exception;

public class ApiException extends Exception {

    public static final int UNKNOWN = 1000;

    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(Throwable cause, int code) {
        super(cause.getMessage(), cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
