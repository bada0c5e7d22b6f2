/*
 * Stand-in for EZOpenSDK's BaseException (com.videogo, not served): the checked exception that the
 * SDK's device and cloud calls throw, carrying the SDK's error code.
 */
package com.videogo.exception;

public class BaseException extends Exception {

    private final int errorCode;

    public BaseException(String message, int errorCode) {
        super(message + " (" + errorCode + ")");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
