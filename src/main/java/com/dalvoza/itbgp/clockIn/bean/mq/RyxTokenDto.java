/*
 * Maps a token message to and from JSON with Gson: an id, a method, a version, and a params object
 * holding the token together with its activeTime. Fields absent from the JSON stay null, or 0 for
 * activeTime.
 */
package com.dalvoza.itbgp.clockIn.bean.mq;

import com.google.gson.annotations.SerializedName;

/**
 * 包名: com.dalvoza.itbgp.clockIn.bean.mq
 */
public class RyxTokenDto {

    /**
     * id : 1_token
     * method : string
     * version : string
     * params : {"activeTime":100000,"token":"TOKEN"}
     */

    @SerializedName("id")
    private String id;
    /**
     * Typed as Object, so Gson fills it with whatever JSON value arrives: a String for a string, a
     * Double for a number, or a map for an object. Callers must check its type before casting.
     */
    @SerializedName("method")
    private Object method;
    @SerializedName("version")
    private String version;
    @SerializedName("params")
    private ParamsDTO params;

    public String getId() {
        return id;
    }

    public Object getMethod() {
        return method;
    }

    public ParamsDTO getParams() {
        return params;
    }

    public String getVersion() {
        return version;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMethod(Object method) {
        this.method = method;
    }

    public void setParams(ParamsDTO params) {
        this.params = params;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public static class ParamsDTO {
        /**
         * activeTime : 100000
         * token : TOKEN
         */

        @SerializedName("activeTime")
        private long activeTime;
        @SerializedName("token")
        private String token;

        public long getActiveTime() {
            return activeTime;
        }

        public String getToken() {
            return token;
        }

        public void setActiveTime(long activeTime) {
            this.activeTime = activeTime;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
