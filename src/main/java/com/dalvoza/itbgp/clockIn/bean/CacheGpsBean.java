/*
 * Describes, for Gson, a message carrying cached GPS data: an envelope of sys ack, version,
 * product key, device number, identify, id and method, plus params holding a value and a
 * timestamp. The params value is a GpsArrayWrapper whose gps list holds LocationData entries, so
 * one message can carry many points. ValueDto and its BluetoothDTO describe one flat location
 * record with a beacon list. @SerializedName fixes each JSON name, so renaming a Java field does
 * not change the wire format.
 */
package com.dalvoza.itbgp.clockIn.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable like SysDto, ParamsDto and GpsArrayWrapper, so Java serialization can write the
 * graph as long as the LocationData entries allow it too.
 */
public class CacheGpsBean implements Serializable {

    @SerializedName("sys")
    private SysDto sys;
    @SerializedName("version")
    private String version;
    @SerializedName("productKey")
    private String productKey;
    @SerializedName("deviceNumber")
    private String deviceNumber;
    @SerializedName("identify")
    private String identify;
    /**
     * The id is a string, not a number, in the JSON.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("method")
    private String method;
    @SerializedName("params")
    private ParamsDto params;

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public String getId() {
        return id;
    }

    public String getIdentify() {
        return identify;
    }

    public String getMethod() {
        return method;
    }

    public ParamsDto getParams() {
        return params;
    }

    public String getProductKey() {
        return productKey;
    }

    public SysDto getSys() {
        return sys;
    }

    public String getVersion() {
        return version;
    }

    public void setDeviceNumber(String deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setParams(ParamsDto params) {
        this.params = params;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setSys(SysDto sys) {
        this.sys = sys;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * The only constructor takes the ack value, so code creating a SysDto must supply it.
     */
    public static class SysDto implements Serializable {
        /**
         * ack : 0
         */

        @SerializedName("ack")
        private int ack;

        public SysDto(int ack) {
            this.ack = ack;
        }

        public int getAck() {
            return ack;
        }

        public void setAck(int ack) {
            this.ack = ack;
        }
    }

    /**
     * Pairs the point list with a time; its only constructor requires both.
     */
    public static class ParamsDto implements Serializable {

        @SerializedName("value")
        private GpsArrayWrapper value;
        /**
         * A long, so it holds large values without overflow, unlike an int.
         */
        @SerializedName("time")
        private long time;

        public ParamsDto(GpsArrayWrapper value, long time) {
            this.value = value;
            this.time = time;
        }

        public long getTime() {
            return time;
        }

        public GpsArrayWrapper getValue() {
            return value;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setValue(GpsArrayWrapper value) {
            this.value = value;
        }

        /**
         * Has no declared constructor, so it is created through the implicit no-arg one and filled
         * through setters.
         */
        public static class ValueDto {

            @SerializedName("locationType")
            private int locationType;
            @SerializedName("latitude")
            private double latitude;
            @SerializedName("longitude")
            private double longitude;
            /**
             * accuracy and bearing are strings while altitude and speed are doubles, so Gson
             * writes the first two as JSON strings and the others as numbers.
             */
            @SerializedName("accuracy")
            private String accuracy;
            @SerializedName("altitude")
            private double altitude;
            @SerializedName("bearing")
            private String bearing;
            @SerializedName("speed")
            private double speed;
            @SerializedName("satellites")
            private int satellites;
            @SerializedName("address")
            private String address;
            @SerializedName("time")
            private long time;
            @SerializedName("deviceNumber")
            private String deviceNumber;
            /**
             * Each entry carries only a point id and an RSSI; when the JSON has no list, Gson
             * leaves this null rather than empty.
             */
            @SerializedName("bluetooth")
            private List<BluetoothDTO> bluetooth;

            public String getAccuracy() {
                return accuracy;
            }

            public String getAddress() {
                return address;
            }

            public double getAltitude() {
                return altitude;
            }

            public String getBearing() {
                return bearing;
            }

            public List<BluetoothDTO> getBluetooth() {
                return bluetooth;
            }

            public String getDeviceNumber() {
                return deviceNumber;
            }

            public double getLatitude() {
                return latitude;
            }

            public int getLocationType() {
                return locationType;
            }

            public double getLongitude() {
                return longitude;
            }

            public int getSatellites() {
                return satellites;
            }

            public double getSpeed() {
                return speed;
            }

            public long getTime() {
                return time;
            }

            public void setAccuracy(String accuracy) {
                this.accuracy = accuracy;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public void setAltitude(double altitude) {
                this.altitude = altitude;
            }

            public void setBearing(String bearing) {
                this.bearing = bearing;
            }

            public void setBluetooth(List<BluetoothDTO> bluetooth) {
                this.bluetooth = bluetooth;
            }

            public void setDeviceNumber(String deviceNumber) {
                this.deviceNumber = deviceNumber;
            }

            public void setLatitude(double latitude) {
                this.latitude = latitude;
            }

            public void setLocationType(int locationType) {
                this.locationType = locationType;
            }

            public void setLongitude(double longitude) {
                this.longitude = longitude;
            }

            public void setSatellites(int satellites) {
                this.satellites = satellites;
            }

            public void setSpeed(double speed) {
                this.speed = speed;
            }

            public void setTime(long time) {
                this.time = time;
            }

            /**
             * The point id is a string and the RSSI an int, matching the sample above.
             */
            public static class BluetoothDTO {
                /**
                 * pointId : 123
                 * rssi : 77
                 */

                @SerializedName("pointId")
                private String pointId;
                @SerializedName("rssi")
                private int rssi;

                public String getPointId() {
                    return pointId;
                }

                public int getRssi() {
                    return rssi;
                }

                public void setPointId(String pointId) {
                    this.pointId = pointId;
                }

                public void setRssi(int rssi) {
                    this.rssi = rssi;
                }
            }
        }
    }

    /**
     * Wraps the point list in an object so the params value is a JSON object with a gps array, not
     * a bare array.
     */
    public static class GpsArrayWrapper implements Serializable{
        private List<LocationData> gps;

        public List<LocationData> getGps() {
            return gps;
        }

        public void setGps(List<LocationData> gps) {
            this.gps = gps;
        }
    }
}
