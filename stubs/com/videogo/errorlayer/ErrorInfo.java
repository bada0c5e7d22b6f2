/*
 * Stand-in for EZOpenSDK's ErrorInfo (com.videogo, not served): what the player hands its Handler
 * with a failure message (msg.obj).
 */
package com.videogo.errorlayer;

public class ErrorInfo {

    public int errorCode;
    public String moduleCode;
    public String description;
    public String sulution;

    public ErrorInfo(int errorCode, String moduleCode, String description, String sulution) {
        this.errorCode = errorCode;
        this.moduleCode = moduleCode;
        this.description = description;
        this.sulution = sulution;
    }

    @Override
    public String toString() {
        return "ErrorInfo{errorCode=" + errorCode + ", moduleCode=" + moduleCode + ", description=" + description
                + ", sulution=" + sulution + "}";
    }
}
