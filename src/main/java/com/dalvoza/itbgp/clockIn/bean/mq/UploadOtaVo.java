/*
 * Describes an upload message with an id and a params object that names a version and a module,
 * mapped to JSON through the Gson keys below.
 */
package com.dalvoza.itbgp.clockIn.bean.mq;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 包名: com.dalvoza.itbgp.clockIn.bean.mq
 */
public class UploadOtaVo {

    /**
     * id : string
     * params : {"version":"string","module":"main-board"}
     */

    @SerializedName("id")
    private String id;
    @SerializedName("params")
    private ParamsDTO params;

    public String getId() {
        return id;
    }

    public ParamsDTO getParams() {
        return params;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParams(ParamsDTO params) {
        this.params = params;
    }

    /**
     * Only ParamsDTO implements Serializable, so the version and module pair can go through Java
     * serialization on its own. The outer object has no such support and is handled through its
     * Gson mapping.
     */
    public static class ParamsDTO implements Serializable {
        /**
         * version : string
         * module : main-board
         */

        @SerializedName("version")
        private String version;
        @SerializedName("module")
        private String module;

        public String getModule() {
            return module;
        }

        public String getVersion() {
            return version;
        }

        public void setModule(String module) {
            this.module = module;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
