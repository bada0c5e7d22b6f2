package com.dalvoza.itbgp.step.bean;

/**
 * The envelope of a device property batch post: id, version, sys, method and the params bean.
 */
public class DevicesPropertyBean<T> {

    private String id;
    private String version;
    private SysDTO sys;
    private String method;
    private T params;

    public void setId(String id) {
        this.id = id;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSys(SysDTO sys) {
        this.sys = sys;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public T getParams() {
        return params;
    }

    public void setParams(T params) {
        this.params = params;
    }

    public static class SysDTO {
        private int ack;

        public SysDTO(int ack) {
            this.ack = ack;
        }
    }
}
