/*
 * Requests one AMap location fix at a fixed interval and turns each result into clock-in state. A
 * single-thread scheduler runs startAutoLocation, which requests a fix only in auto mode, and the
 * listener stops the client on every callback. Each fix goes to ClockInManager, is copied into
 * locationInfo and is checked against ClockInFence, which sets outsideArea. Fixes with poor
 * accuracy, fixes 50 m or more from the previous position, and failed fixes send null to the fence
 * instead. start replaces the scheduler, and stop destroys both the client and the scheduler.
 */
package com.dalvoza.itbgp.clockIn;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dalvoza.common.log.Logger;
import com.dalvoza.itbgp.ItbgpApplication;
import com.dalvoza.itbgp.attendance.ClockInSettings;
import com.dalvoza.itbgp.attendance.ClockInFence;
import com.dalvoza.itbgp.clockIn.bean.LocationInfo;
import com.dalvoza.itbgp.clockIn.bluetooth.LocationChecker;
import com.dalvoza.itbgp.util.GeoUtil;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LocationTracker {

    /**
     * Created lazily on the first startLocation and set to null by stop, so the next run builds a
     * new client.
     */
    private AMapLocationClient locationClient = null;

    private AMapLocationClientOption locationOption = null;

    private LocationInfo locationInfo = new LocationInfo();

    /**
     * start shuts down this initial executor and replaces it, so no location run happens until
     * start is called.
     */
    public ScheduledExecutorService scheduler = new ScheduledThreadPoolExecutor(1);

    // Whether the last accepted fix lies outside the clock-in area (steps are then not reported)
    private boolean outsideArea = true;

    private Runnable periodicTask = () -> startAutoLocation();

    private static class SingletonHolder {
        public static final LocationTracker INSTANCE = new LocationTracker();
    }

    public static LocationTracker getInstance() {
        return LocationTracker.SingletonHolder.INSTANCE;
    }


    AMapLocationListener locationListener = location -> {
        // Stopping here means each scheduled startLocation produces a single result.
        locationClient.stopLocation();
        if (null != location) {
            if (location.getErrorCode() == 0) {
                Logger.e("\u5b9a\u4f4d\u6210\u529f\uff1a" + location.getAddress() + " "
                        + location.getLatitude() + " " + location.getLongitude() + " \u7cbe\u5ea6\uff1a"
                        + location.getAccuracy() + " \u5b9a\u4f4d\u7c7b\u578b\uff1a" + location.getLocationType());
                // 通知定位结果
                ClockInManager.getInstance().onLocationChanged(location);

                locationInfo.setLatitude(location.getLatitude());
                locationInfo.setLongitude(location.getLongitude());
                locationInfo.setAddress(location.getAddress());
                locationInfo.setTime(location.getTime());

                boolean isDeviation = false;
                // A zero latitude or longitude from ClockInFence is treated as no earlier
                // position. The jump check is then skipped and the fix counts as not deviating.
                if (ClockInFence.getCurrentPosition()[0] == 0.0d || ClockInFence.getCurrentPosition()[1] == 0.0d) {
                    Logger.e("\u5750\u6807\u8ddd\u79bb,\u7b2c\u4e00\u6b21\u4e0a\u4e2a\u5b9a\u4f4d\u6570\u636e\u4e3a\u7a7a");
                } else {
                    // 计算两次坐标距离
                    double distance = GeoUtil.getDistance(ClockInFence.getCurrentPosition()[0],
                            ClockInFence.getCurrentPosition()[1],
                            location.getLatitude(), location.getLongitude());
                    // For example, a fix 80 m from the previous position is flagged as a jump and
                    // is not used for the fence test.
                    if (distance >= 50) {
                        isDeviation = true;
                    }
                    Logger.e("\u5b9a\u4f4d\u8ddd\u79bb\u4e0a\u4e2agps\u5750\u6807\u8ddd\u79bb\u4e3a\uff1a" + distance + "  \u5f00\u59cb\uff1a"
                            + ClockInFence.getCurrentPosition()[0] + "  " + ClockInFence.getCurrentPosition()[1]
                            + "  \u7ed3\u675f" + location.getLatitude() + " " + location.getLongitude() + "\u504f\u79fb\u4e86 " + isDeviation);
                }

                // Without fence coordinates there is nothing to check against, so the position
                // counts as inside.
                if (ClockInFence.getLatitudes() == null || ClockInFence.getLongitudes() == null) {
                    outsideArea = false;
                } else {
                    // Only fixes with accuracy of 50 or better and no jump are passed to the
                    // fence; all others send null along with the current outsideArea.
                    if (location.getAccuracy() <= 50 && !isDeviation) {
                        // 更新定位信息，判断是否出了电子围栏
                        outsideArea = ClockInFence.updateLocation(location, outsideArea);
                    } else {
                        // 更新定位信息，判断是否出了电子围栏
                        outsideArea = ClockInFence.updateLocation(null, outsideArea);
                    }

                }
            } else {
                Logger.e("\u5b9a\u4f4d\u5931\u8d25\uff1a");
                ClockInManager.getInstance().onLocationChanged(null);

                // 更新定位信息，判断是否出了电子围栏
                outsideArea = ClockInFence.updateLocation(null, outsideArea);
            }

        }
    };

    private void startLocation() {
        // Client and option are built only once, but the location mode is chosen again on every
        // run. A change to the phone's accuracy setting therefore takes effect at the next
        // interval.
        if (locationClient == null) {
            try {
                locationClient = new AMapLocationClient(ItbgpApplication.getAppContext());
            } catch (Exception e) {
                Logger.e("create mLocationClient fail");
                // If the client cannot be created, this run is skipped. locationClient stays null,
                // so the next scheduled run tries again.
                return;
            }
            // 设置定位监听
            locationClient.setLocationListener(locationListener);
            // 默认配置
            locationOption = new AMapLocationClientOption();
            // 不开启缓存
            locationOption.setLocationCacheEnable(false);
            // 定位超时时间
            locationOption.setHttpTimeOut(10000);
            // 是否返回地址信息
            locationOption.setNeedAddress(true);
        }
        // 是否开启定位精准模式
        if (LocationChecker.isHighAccuracyMode(ItbgpApplication.getAppContext())) {
            Logger.e("\u5f00\u542f\u7cbe\u51c6\u6a21\u5f0f");
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        } else {
            Logger.e("\u5f00\u542f\u4f4e\u529f\u8017\u6a21\u5f0f");
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        }
        if (null != locationClient) {
            // 设置定位参数
            locationClient.setLocationOption(locationOption);
            locationClient.stopLocation();
            Logger.e("\u5f00\u542f\u5b9a\u4f4d");
            // 启动定位
            locationClient.startLocation();
        }
    }

    /**
     * Runs on the scheduler thread. Outside auto mode the run does nothing, but the schedule
     * continues.
     */
    private void startAutoLocation() {
        // 是否开启自动模式
        if (ClockInManager.getInstance().isAutoMode()) {
            Logger.e("\u5f00\u542f\u81ea\u52a8\u5b9a\u4f4d");
            startLocation();
        }
    }

    // 停止定位任务
    private void stopScheduler() {
        if (scheduler != null) {
            // shutdownNow interrupts a running task and discards future runs. Setting the field to
            // null makes a second call do nothing.
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    private void startScheduler() {
        stopScheduler();
        // A new executor is needed because a shut-down one rejects tasks. The first run comes
        // after 5 ms and then repeats every getLocationIntervalMs milliseconds; the interval is
        // read only here, so a new value needs another start.
        scheduler = new ScheduledThreadPoolExecutor(1);
        // 按设定的间隔周期性执行自动定位
        scheduler.scheduleAtFixedRate(periodicTask, 5,
                ClockInSettings.getInstance().getLocationIntervalMs(),
                TimeUnit.MILLISECONDS);
    }


    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    /**
     * Starts as true, so the position counts as outside until the first fix has been processed.
     */
    public boolean isOutsideArea() {
        return outsideArea;
    }

    public void start() {
        startScheduler();
    }

    public void stop() {
        // The listener is unregistered before onDestroy is called. The null check lets stop run
        // even if no fix was ever requested.
        if (locationClient != null && locationListener != null) {
            locationClient.stopLocation();
            //销毁定位客户端之前，移除定位监听.
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.onDestroy();
        }
        locationClient = null;
        stopScheduler();
    }

}
