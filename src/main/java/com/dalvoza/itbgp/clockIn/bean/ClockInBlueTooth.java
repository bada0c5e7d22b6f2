/*
 * Carries one beacon clock-in point as an event, with the same fields as ClockInArea.BlueTooth.
 * ClockInManager creates one per beacon in a real-time report once the broker confirms the
 * publish. It sets only labelCode from the beacon's point id and posts the event on its event bus,
 * so every other field stays null or 0.
 */
package com.dalvoza.itbgp.clockIn.bean;

import com.dalvoza.common.base.Taggable;

import java.io.Serializable;

/**
 * Not related by inheritance to ClockInArea.BlueTooth; the two share fields but not type, so
 * neither can be passed where the other is expected.
 */
public class ClockInBlueTooth extends Taggable.Item implements Serializable {
    private String latitude;
    private String locationDesc;
    private String updateTime;
    private int id;
    private int state;
    private String labelName;
    /**
     * projectId is an Integer and can be null, whereas the int fields stay 0 until set.
     */
    private Integer projectId;
    /**
     * The only field ClockInManager fills, with the point id of a reported beacon.
     */
    private String labelCode;
    private int status;
    private String longitude;
    private String sid;

    public int getId() {
        return id;
    }

    public String getLabelCode() {
        return labelCode;
    }

    public String getLabelName() {
        return labelName;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLocationDesc() {
        return locationDesc;
    }

    public String getLongitude() {
        return longitude;
    }

    public Integer getProjectId() {
        return projectId;
    }

    public String getSid() {
        return sid;
    }

    public int getState() {
        return state;
    }

    public int getStatus() {
        return status;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLabelCode(String labelCode) {
        this.labelCode = labelCode;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLocationDesc(String locationDesc) {
        this.locationDesc = locationDesc;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setProjectId(Integer projectId) {
        this.projectId = projectId;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        return "ClockInBlueTooth{" +
                "latitude='" + latitude + '\'' +
                ", locationDesc='" + locationDesc + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", id=" + id +
                ", state=" + state +
                ", labelName='" + labelName + '\'' +
                ", projectId=" + projectId +
                ", labelCode='" + labelCode + '\'' +
                ", status=" + status +
                ", longitude='" + longitude + '\'' +
                ", sid='" + sid + '\'' +
                '}';
    }

    /**
     * Returns 0 for every instance, the same tag ClockInArea.BlueTooth uses.
     */
    @Override
    public int getTag() {
        return 0;
    }
}
