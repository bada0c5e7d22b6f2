/*
 * Holds the clock-in configuration: an automatic clock-in area and a device configuration, both
 * kept as strings, and the list of beacon clock-in points. Area is a latitude and longitude pair
 * held as doubles. BlueTooth describes one beacon point, which ClockInManager matches by label
 * code against scanned point ids and posts on its event bus.
 */
package com.dalvoza.itbgp.clockIn.bean;

import com.dalvoza.common.base.Taggable;

import java.io.Serializable;
import java.util.List;

/**
 * 打卡配置
 */
public class ClockInArea {
    /**
     * Public string flags "1" and "0"; nothing in this class reads them, so callers compare values
     * against them themselves.
     */
    public static final String CONFIG_OK = "1";
    public static final String CONFIG_NO = "0";
    /**
     * 自动打卡区域
     */
    private String autoArea;
    /**
     * 设备配置
     */
    private String deviceConfig;

    /**
     * 蓝牙打卡列表
     */
    private List<BlueTooth> blueToothList;

    /**
     * Returned exactly as set; no parsing happens in this class.
     */
    public String getAutoArea() {
        return autoArea;
    }

    public List<BlueTooth> getBlueToothList() {
        return blueToothList;
    }

    public String getDeviceConfig() {
        return deviceConfig;
    }

    public void setAutoArea(String autoArea) {
        this.autoArea = autoArea;
    }

    public void setBlueToothList(List<BlueTooth> blueToothList) {
        this.blueToothList = blueToothList;
    }

    public void setDeviceConfig(String deviceConfig) {
        this.deviceConfig = deviceConfig;
    }

    /**
     * Prints the beacon list through each BlueTooth's own toString.
     */
    @Override
    public String toString() {
        return "ClockInArea{" +
                "autoArea='" + autoArea + '\'' +
                ", deviceConfig='" + deviceConfig + '\'' +
                ", blueToothList=" + blueToothList +
                '}';
    }

    /**
     * Coordinates are doubles here, whereas BlueTooth keeps its latitude and longitude as strings.
     */
    public static class Area {
        private double latitude;
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }
    }

    /**
     * Extends Taggable.Item and implements Serializable; getTag gives every point the same tag.
     */
    public static class BlueTooth extends Taggable.Item implements Serializable {
        private String latitude;
        private String locationDesc;
        private String updateTime;
        private int id;
        private int state;
        private String labelName;
        /**
         * projectId is an Integer and can be null, while id, state and status are ints that stay 0
         * until set.
         */
        private Integer projectId;
        /**
         * labelCode is the key ClockInManager compares with a beacon's point id; labelName is only
         * written to its logs.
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
            return "BlueTooth{" +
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
         * Returns 0 whatever the point's fields hold.
         */
        @Override
        public int getTag() {
            return 0;
        }
    }

}
