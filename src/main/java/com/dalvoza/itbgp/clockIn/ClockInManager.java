/*
 * Turns location fixes and beacon sightings into GPS reports published over MQTT, and tracks each
 * published report until a reply with its id arrives. onLocationChanged stores the fix and asks
 * buildLocationData for a report. A report is built for a beacon seen within 30 s, for a fix
 * inside the configured polygon, or for any fix when no polygon is set. It is published through
 * uploadRealtime, and then resendCachedGps is called. Reports the broker accepted wait in
 * gpsQueue; removeAcknowledgedGps drops the answered one and sweeps those older than 20 s into
 * GpsQueueManager's resend cache. cacheBluetoothArea keeps the latest beacon, and setAreaConfig
 * supplies the polygon and the beacon points it is matched against.
 */
package com.dalvoza.itbgp.clockIn;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.dalvoza.common.bus.EventBus;
import com.dalvoza.common.log.Logger;
import com.dalvoza.itbgp.attendance.ClockInSettings;
import com.dalvoza.itbgp.clockIn.bean.ClockInArea;
import com.dalvoza.itbgp.clockIn.bean.ClockInBlueTooth;
import com.dalvoza.itbgp.clockIn.bean.GpsBean;
import com.dalvoza.itbgp.clockIn.bean.LocationData;
import com.dalvoza.itbgp.clockIn.bean.mq.GpsReplyBean;
import com.dalvoza.itbgp.clockIn.mqtt.MqttManager;
import com.dalvoza.itbgp.clockIn.mqtt.MqttTopics;
import com.dalvoza.itbgp.clockIn.bluetooth.PolygonUtils;
import com.dalvoza.mqttlib.MQTTManager;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getInstance hands out one shared instance created by SingletonHolder; the queue, beacon, fix,
 * polygon and id counter are instance fields, so they are shared only among callers using that
 * instance.
 */
public class ClockInManager {

    /**
     * 当前模式：auto=自动打卡
     */
    private volatile String mode = "auto";
    /**
     * 缓存已发送、等待回执的gps对象
     */
    private final Queue<GpsBean> gpsQueue = new ConcurrentLinkedQueue<>();
    /**
     * 标记最后一个点的蓝牙对象
     */
    private volatile LocationData.BlueTooth lastPointBluetooth;
    /**
     * 当前的蓝牙对象
     */
    private LocationData.BlueTooth currentBluetooth;
    /**
     * Latest fix passed to onLocationChanged, stored even when null; with no fix only a fresh
     * beacon can produce a report, and that report then carries no position fields.
     */
    private AMapLocation location;
    /**
     * 上传区域多边形的经纬度
     */
    private double[] longitudes = null;
    /**
     * Set together with longitudes by setAreaConfig, index i of both arrays being one polygon
     * vertex; both null means no area, and buildLocationData then accepts every fix.
     */
    private double[] latitudes = null;
    /**
     * 获取到的蓝牙打卡点列表
     */
    private List<ClockInArea.BlueTooth> bluetoothAreas;
    /**
     * 下一个上报的id
     */
    private int gpsId = 100;

    /**
     * Starts with an empty beacon list so cacheBluetoothArea can loop over it before setAreaConfig
     * has run, matching nothing.
     */
    public ClockInManager() {
        bluetoothAreas = new ArrayList<>();
        lastPointBluetooth = new LocationData.BlueTooth();
    }

    /**
     * The JVM creates INSTANCE once, on the first getInstance call, and class initialization makes
     * that creation thread-safe.
     */
    private static class SingletonHolder {
        public static final ClockInManager INSTANCE = new ClockInManager();
    }

    public static ClockInManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The report joins gpsQueue only once the broker confirms the publish; on failure it is only
     * logged, so it neither waits for a reply nor reaches the resend cache.
     */
    private void uploadRealtime(LocationData locationData) {
        GpsBean gpsBean = buildGpsBean(locationData);
        String message = new Gson().toJson(gpsBean);
        Logger.e("实时上报:" + MqttTopics.uploadGpsTopic() + message);
        MqttManager.getInstance().publishWithCallback(MqttTopics.uploadGpsTopic(),
                message,
                new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken token) {
                        Logger.e("实时上报成功！！");
                        // Queued only after delivery, so only delivered reports are later matched
                        // against replies or swept as expired.
                        gpsQueue.add(gpsBean);
                        // One ClockInBlueTooth event per beacon in the report, carrying only the
                        // beacon's point id as its label code; buildLocationData puts at most one
                        // beacon in a report.
                        if (locationData.getBluetooth() != null) {
                            for(LocationData.BlueTooth blueTooth : locationData.getBluetooth()) {
                                ClockInBlueTooth tooth = new ClockInBlueTooth();
                                tooth.setLabelCode(blueTooth.getPointId());
                                EventBus.getInstance().post(tooth);
                            }
                        }
                    }

                    @Override
                    public void onFailure(IMqttToken token, Throwable cause) {
                        Logger.d("实时上报失败");
                    }
                });
    }

    /**
     * 放入缓存队列的GPS，如果超过20秒未收到回执，则放入补传缓存队列中，并移出缓存队列
     */
    private void reuploadExpiredGps() {
        // Nothing moves while a resend is in progress. Otherwise every report older than 20
        // seconds moves to the resend cache, and younger ones keep waiting for their reply.
        // Example: at 30000 ms, a report stamped 5000 ms (25 s old) is cached, and one stamped
        // 15000 ms (15 s old) stays in the queue.
        if (!GpsQueueManager.getInstance().isUploading()) {
            // This private method is called only from removeAcknowledgedGps, so expired reports
            // are swept only when some reply arrives, and always under the queue's lock.
            for (GpsBean gpsBean : gpsQueue) {
                GpsBean.ParamsDTO paramsDTO = gpsBean.getParams();
                // Age counts from the timestamp buildGpsBean put into the params, that is from
                // when the report was built rather than when the broker confirmed it.
                if (System.currentTimeMillis() - paramsDTO.getTime() > 20000) {
                    Logger.e("放入sp" + gpsBean.getId());
                    GpsQueueManager.getInstance().add(paramsDTO.getValue());
                    gpsQueue.remove(gpsBean);
                }
            }
        }

    }

    /**
     * Comparing in this order means a null mode yields false instead of throwing.
     */
    public boolean isAutoMode(){
        return "auto".equals(this.mode);
    }

    public void setDebugEnabled(boolean enabled){
    }

    /**
     * 开始补传盲点数据
     */
    public void resendCachedGps() {
        // The uploading flag pauses reuploadExpiredGps until the broker has taken the resend (the
        // cache is then cleared) or refused it (the cache is kept for the next fix).
        if (GpsQueueManager.getInstance().needUpload()) {
            GpsQueueManager.getInstance().setUploading(true);
            String cache = GpsQueueManager.getInstance().getCacheGpsJson();
            Logger.e("盲点补传:" + MqttTopics.uploadHistoryGpsTopic() + cache);
            MqttManager.getInstance().publishWithCallback(MqttTopics.uploadHistoryGpsTopic(), cache, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    GpsQueueManager.getInstance().clear();
                    GpsQueueManager.getInstance().setUploading(false);
                }

                @Override
                public void onFailure(IMqttToken token, Throwable cause) {
                    GpsQueueManager.getInstance().setUploading(false);
                }
            });
        }
    }

    /**
     * Synchronized on the instance, the monitor onLocationChanged holds while building and
     * publishing, so a sighting cannot change currentBluetooth halfway through a report.
     */
    public synchronized void cacheBluetoothArea(LocationData.BlueTooth tooth) {
        // currentBluetooth is one reused object whose fields each sighting overwrites; it is
        // recreated here after onLocationChanged has cleared it as stale.
        if (currentBluetooth == null) {
            currentBluetooth = new LocationData.BlueTooth();
        }
        //获取数据之后，判断是否有相同的防止多配
        currentBluetooth.setPointId(tooth.getPointId());
        currentBluetooth.setRssi(tooth.getRssi());
        currentBluetooth.setTime(tooth.getTime());
        currentBluetooth.setElectricity(tooth.getElectricity());
        // lastPointBluetooth keeps only the point id last announced and is not cleared when the
        // beacon goes stale. Leaving point A and later seeing A again posts nothing, while moving
        // A to B and back to A posts each time.
        if (lastPointBluetooth == null) {
            lastPointBluetooth = new LocationData.BlueTooth();
        }
        if (!currentBluetooth.getPointId().equals(lastPointBluetooth.getPointId())) {
            lastPointBluetooth.setPointId(currentBluetooth.getPointId());
            // Every configured point with a matching label code is posted, so a code listed twice
            // posts twice; an unknown code posts nothing but is still recorded as announced.
            for (ClockInArea.BlueTooth bluetooth : bluetoothAreas) {
                if (currentBluetooth.getPointId().equals(bluetooth.getLabelCode())) {
                    Logger.logWithTag("blueTest","发送语音"+bluetooth.getLabelName()+"id:"+currentBluetooth.getPointId());
                    postBluetoothArea(bluetooth);
                }
            }
        }
    }
    /**
     * Returns the stored list itself, not a copy.
     */
    public List<ClockInArea.BlueTooth> getBluetoothAreas(){
        return bluetoothAreas;
    }
    /**
     * 保存区域信息和蓝牙打卡点
     */
    public void setAreaConfig(JSONArray areaArray, List<ClockInArea.BlueTooth> blueToothList) throws JSONException {
        // A null or empty array clears the polygon, which turns the area check off rather than
        // rejecting every fix.
        if (areaArray == null || areaArray.length() <= 0) {
            longitudes = null;
            latitudes = null;
        } else {
            longitudes = new double[areaArray.length()];
            latitudes = new double[areaArray.length()];
            for (int i = 0; i < areaArray.length(); i++) {
                JSONObject object = areaArray.getJSONObject(i);
                // A vertex missing a key keeps 0.0 for that coordinate. A non-object element or
                // non-numeric value throws JSONException after the fields already point to the
                // new, partly filled arrays and before the beacon list is replaced.
                if (object.has("latitude")) {
                    latitudes[i] = object.getDouble("latitude");
                }
                if (object.has("longitude")) {
                    longitudes[i] = object.getDouble("longitude");
                }
                Logger.e("设置位置：" + object.toString());
            }
        }
        // The caller's list is kept as given, so its later changes affect matching in
        // cacheBluetoothArea; null becomes an empty list.
        this.bluetoothAreas = blueToothList == null ? new ArrayList<>() : blueToothList;
        if (bluetoothAreas == null || bluetoothAreas.size() <= 0) {
            Logger.e("没有获取到后台蓝牙列表");
        } else {
            for (ClockInArea.BlueTooth bluetooth : bluetoothAreas) {
                Logger.e("获取到后台蓝牙列表:" + bluetooth.getLabelName() + ":" + bluetooth.getLabelCode());
            }
        }
    }

    /**
     * 移除已收到回执的GPS数据
     */
    public void removeAcknowledgedGps(GpsReplyBean gpsReplyBean) {
        // Runs the removal at once on the calling thread. Removing while iterating is allowed
        // because the queue is a ConcurrentLinkedQueue. Every entry with the reply's id is
        // removed; ids count up, so no two waiting reports share one.
        Single.just(gpsReplyBean).subscribe(bean -> {
            // Locking the queue makes concurrent reply handlers run one at a time; the add in
            // uploadRealtime does not take this lock.
            synchronized (gpsQueue) {
                for (GpsBean gpsBean : gpsQueue) {
                    // A reply whose id matches no waiting report removes nothing but still
                    // triggers the sweep below.
                    if (gpsBean.getId().equals(bean.getId())) {
                        gpsQueue.remove(gpsBean);
                        Logger.e("已被移除" + gpsBean.getId());
                    }
                }
                reuploadExpiredGps();
            }
        }).dispose();
    }

    private void postBluetoothArea(ClockInArea.BlueTooth tooth) {
        EventBus.getInstance().post(tooth);
    }

    public void onLocationChanged(AMapLocation location) {
        this.location = location;
        // Both this return and the one for a missing MQTT service come before any report is built,
        // so that fix consumes no id and is neither queued nor cached, though it stays stored for
        // the next build.
        if (this.location == null && currentBluetooth == null) {
            return;
        }
        //过滤MQTT断开期间的上传
        if(MQTTManager.getInstance().getService()==null){
            return;
        }
        // Two fixes arriving together get consecutive ids and cannot interleave with
        // cacheBluetoothArea.
        synchronized (this) {
            LocationData locationData = buildLocationData();
            if (locationData == null) {
                Logger.e("没有有用数据可以上传");
                return;
            }
            // With currentBluetooth set, the report lacks a beacon only when the sighting is 30 s
            // old or more, so it is dropped here.
            if (locationData.getBluetooth() == null && currentBluetooth != null) {
                Logger.e("蓝牙过时了 " + currentBluetooth.toString());
                currentBluetooth = null;
            }
            //上传并补传盲点数据
            uploadRealtime(locationData);
            resendCachedGps();
        }
    }

    /**
     * Not synchronized itself; onLocationChanged calls it under the instance lock. It returns null
     * when there is neither a fresh beacon nor an acceptable fix.
     */
    public LocationData buildLocationData() {
        //判断蓝牙数据是否过期(30秒)
        LocationData locationData = new LocationData();
        locationData.setTime(System.currentTimeMillis());
        //判断是否有蓝牙，只要有有效蓝牙，就是肯定上传的，且上传的是蓝牙绑定的位置
        boolean valid = false;
        // Fresh means strictly under 30000 ms: a sighting stamped 10000 ms is included at 35000 ms
        // (25 s old) and dropped at 41000 ms (31 s old).
        if (currentBluetooth != null && System.currentTimeMillis() - currentBluetooth.getTime() < 30 * 1000) {
            // A copy goes into the report, so a later sighting overwriting currentBluetooth leaves
            // a built report unchanged; electricity is not copied.
            LocationData.BlueTooth bluetooth = new LocationData.BlueTooth();
            bluetooth.setPointId(currentBluetooth.getPointId());
            bluetooth.setRssi(currentBluetooth.getRssi());
            bluetooth.setTime(currentBluetooth.getTime());
            List<LocationData.BlueTooth> bleList = new ArrayList<>();
            bleList.add(bluetooth);
            locationData.setBluetooth(bleList);
            valid = true;
            String mode = getInstance().isAutoMode() ? "自动" : "手动";
            Logger.e("上传蓝牙数据：" + currentBluetooth.getPointId() + ",模式：" + mode);
        }
        //判断是否有位置，有位置可能上传，没有位置肯定不上传。
        //如果是蓝牙数据有效，则肯定可以上传，无效则判断位置数据是否可以上传
        boolean canUpload = false;
        if (this.location != null) {
            if (valid) {
                fillLocation(locationData, this.location);
                canUpload = true;
            } else {
                //如果蓝牙无效需要判断当前位置是否在上传区域，在则上传，不在则不上传
                if (this.latitudes != null && this.longitudes != null && PolygonUtils.isPointInPolygon(this.latitudes, this.longitudes, this.location.getLatitude(), this.location.getLongitude())) {
                    fillLocation(locationData, this.location);
                    canUpload = true;
                }  else if (this.latitudes == null || this.longitudes == null) {
                    fillLocation(locationData, this.location);
                    canUpload = true;
                } else {
                    Logger.e("不在区域内,当前位置:longitude = " + this.location.getLongitude() + "latitude = " + this.location.getLatitude());
                }
            }
        }
        // With a fresh beacon but no fix, canUpload stays false yet valid is true, so a
        // beacon-only report is returned.
        if (!valid && !canUpload) {
            return null;
        } else {
            return locationData;
        }
    }

    /**
     * The time is overwritten with the current clock rather than the fix's own time, and the
     * device number comes from MqttTopics.
     */
    private void fillLocation(LocationData locationData, AMapLocation location) {
        locationData.setAccuracy(location.getAccuracy());
        locationData.setAddress(location.getAddress());
        locationData.setAltitude(location.getAltitude());
        locationData.setBearing(location.getBearing());
        locationData.setDeviceNumber(MqttTopics.getDeviceNumber());
        locationData.setLatitude(location.getLatitude());
        locationData.setLocationType(location.getLocationType());
        locationData.setLongitude(location.getLongitude());
        locationData.setSatellites(location.getSatellites());
        locationData.setSpeed(location.getSpeed());
        locationData.setTime(System.currentTimeMillis());
    }

    private GpsBean buildGpsBean(LocationData locationData) {
        GpsBean gpsBean = new GpsBean();
        // Ids count up from 100 (under the monitor of onLocationChanged), so no two reports share
        // one.
        gpsBean.setId(String.valueOf(gpsId++));
        gpsBean.setMethod("thing.event.UploadGPS.post");
        gpsBean.setSys(new GpsBean.SysDTO(0));
        gpsBean.setVersion("1.0");
        gpsBean.setProductKey(ClockInSettings.getInstance().getProductKey());
        gpsBean.setDeviceNumber(MqttTopics.getDeviceNumber());
        gpsBean.setIdentify("UploadGPS");
        // reuploadExpiredGps measures its 20 s limit from this timestamp.
        GpsBean.ParamsDTO paramsDTO = new GpsBean.ParamsDTO(locationData, System.currentTimeMillis());
        gpsBean.setParams(paramsDTO);
        return gpsBean;
    }

}
