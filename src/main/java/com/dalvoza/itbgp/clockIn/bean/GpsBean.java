/*
 * Models a device message envelope that Gson maps to and from JSON using the key named in each
 * @SerializedName. The envelope carries id, version, method, product, device and identify strings,
 * a SysDTO holding an integer ack, and a ParamsDTO that pairs a LocationData value with a long
 * time. To build one, create a LocationData, wrap it with its time in a ParamsDTO, and set that
 * ParamsDTO and a SysDTO on the bean. Nothing is validated: fields left unset stay null, or zero
 * for primitives, and by default Gson leaves null fields out of the JSON it writes.
 */
package com.dalvoza.itbgp.clockIn.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 包名: com.dalvoza.itbgp.clockIn.bean
 * 类说明: tboot gps定位类
 */
public class GpsBean {



    /**
     * id : string
     * version : string
     * sys : {"ack":0}
     * params : {"value":{},"time":0}
     * method : string
     * productKey : PRODUCT_KEY
     * deviceNumber : DEVICE_NUMBER
     * identify : IDENTIFY
     */

    @SerializedName("id")
    private String id;
    @SerializedName("version")
    private String version;
    /**
     * Written as a nested object of the form {"ack":n} taken from SysDTO.
     */
    @SerializedName("sys")
    private SysDTO sys;
    @SerializedName("params")
    private ParamsDTO params;
    @SerializedName("method")
    private String method;
    @SerializedName("productKey")
    private String productKey;
    @SerializedName("deviceNumber")
    private String deviceNumber;
    @SerializedName("identify")
    private String identify;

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

    public ParamsDTO getParams() {
        return params;
    }

    public String getProductKey() {
        return productKey;
    }

    public SysDTO getSys() {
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

    public void setParams(ParamsDTO params) {
        this.params = params;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setSys(SysDTO sys) {
        this.sys = sys;
    }

    public void setVersion(String version) {
        this.version = version;
    }



    @Override
    public String toString() {
        // Delegates to SysDTO.toString and ParamsDTO.toString, and the latter calls
        // LocationData.toString, so logging one bean prints the whole nested location. A nested
        // object that was never set prints as "null".
        return "GpsBean{" +
                "id='" + id + '\'' +
                ", version='" + version + '\'' +
                ", sys=" + sys +
                ", params=" + params +
                ", method='" + method + '\'' +
                ", productKey='" + productKey + '\'' +
                ", deviceNumber='" + deviceNumber + '\'' +
                ", identify='" + identify + '\'' +
                '}';
    }

    /**
     * Wraps the single ack integer. The only constructor takes an int, so Java code creating a
     * SysDTO must supply an ack value.
     */
    public static class SysDTO {
        /**
         * ack : 0
         */

        @SerializedName("ack")
        private int ack;

        public int getAck() {
            return ack;
        }

        public void setAck(int ack) {
            this.ack = ack;
        }

        @Override
        public String toString() {
            return "SysDTO{" +
                    "ack=" + ack +
                    '}';
        }

        public SysDTO(int ack) {
            this.ack = ack;
        }
    }

    /**
     * value : {}
     * time : 0
     */
    public static class ParamsDTO {

        /**
         * Sets both fields together. This time is separate from LocationData's own time field, so
         * the two timestamps can differ.
         */
        public ParamsDTO(LocationData value, long time) {
            this.value = value;
            this.time = time;
        }

        /**
         * Declared as LocationData, not ValueDTO, so the JSON under "value" follows LocationData's
         * field names and types.
         */
        @SerializedName("value")
        private LocationData value;
        @SerializedName("time")
        private long time;

        public long getTime() {
            return time;
        }

        public LocationData getValue() {
            return value;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setValue(LocationData value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "ParamsDTO{" +
                    "value=" + value +
                    ", time=" + time +
                    '}';
        }

        public static class ValueDTO {
            /**
             * accuracy : string
             * address : string
             * altitude : 0
             * bearing : string
             * bluetooth : [{"pointId":"string","rssi":0}]
             * deviceNumber : string
             * latitude : 0
             * locationType : 0
             * longitude : 0
             * satellites : 0
             * speed : 0
             * time : 0
             */

            @SerializedName("accuracy")
            private String accuracy;
            @SerializedName("address")
            private String address;
            @SerializedName("altitude")
            private double altitude;
            @SerializedName("bearing")
            private String bearing;
            @SerializedName("deviceNumber")
            private String deviceNumber;
            /**
             * Latitude and longitude are doubles, so a missing key leaves 0.0, and that cannot be
             * told apart from a real zero coordinate.
             */
            @SerializedName("latitude")
            private double latitude;
            @SerializedName("locationType")
            private int locationType;
            @SerializedName("longitude")
            private double longitude;
            @SerializedName("satellites")
            private int satellites;
            @SerializedName("speed")
            private double speed;
            @SerializedName("time")
            private long time;
            /**
             * Stays null when the JSON has no "bluetooth" key, so callers of getBluetooth need a
             * null check before iterating.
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

            @Override
            public String toString() {
                // BluetoothDTO declares no toString, so each list entry prints here in Object's
                // default class-name-and-hash form.
                return "ValueDTO{" +
                        "accuracy='" + accuracy + '\'' +
                        ", address='" + address + '\'' +
                        ", altitude=" + altitude +
                        ", bearing='" + bearing + '\'' +
                        ", bluetooth=" + bluetooth +
                        ", deviceNumber='" + deviceNumber + '\'' +
                        ", latitude=" + latitude +
                        ", locationType=" + locationType +
                        ", longitude=" + longitude +
                        ", satellites=" + satellites +
                        ", speed=" + speed +
                        ", time=" + time +
                        '}';
            }

            /**
             * Holds one reading: a point identifier string and an integer rssi. A missing "rssi"
             * key leaves the value at 0.
             */
            public static class BluetoothDTO {
                /**
                 * pointId : string
                 * rssi : 0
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

}
