/*
 * Keeps a bounded in-memory queue of location records waiting for upload and mirrors it to
 * SharedPrefs as one JSON message, so it survives restarts. Each add drops the oldest entries
 * beyond 1000 and then rewrites the whole cache; restoreCacheData reads that JSON back into the
 * queue. needUpload and the uploading flag let callers avoid starting a second upload while one is
 * running.
 */
package com.dalvoza.itbgp.clockIn;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalvoza.itbgp.ItbgpApplication;
import com.dalvoza.itbgp.attendance.ClockInSettings;
import com.dalvoza.itbgp.clockIn.bean.CacheGpsBean;
import com.dalvoza.itbgp.clockIn.bean.LocationData;
import com.dalvoza.itbgp.clockIn.mqtt.MqttTopics;
import com.dalvoza.itbgp.util.SharedPrefs;

import java.util.ArrayList;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * GPS数据管理
 */
public enum GpsQueueManager {
    /**
     * Enum singleton: the JVM creates exactly one instance.
     */
    INSTANCE;
    private final static String TAG = GpsQueueManager.class.getSimpleName();
    private boolean mUploading = false;
    private final Queue<LocationData> mQueue = new ConcurrentLinkedQueue<>();
    private final static String KEY_CACHE = "key_cache";
    private final static int DATA_SIZE = 1000; // 缓存数据的上限

    public static GpsQueueManager getInstance() {
        return INSTANCE;
    }

    public void add(LocationData data) {
        // Polls from the head until fewer than 1000 records remain, so at most 1000 are left after
        // offer. For example, with 1000 queued, the single oldest record is dropped.
        while (mQueue.size() >= DATA_SIZE) {
            mQueue.poll();
        }
        mQueue.offer(data);
        // 保存到Sp
        SharedPrefs.getInstance(ItbgpApplication.getAppContext()).putString(KEY_CACHE, getCacheGpsJson());
    }

    public void clear() {
        mQueue.clear();
        // An empty string makes restoreCacheData return early.
        SharedPrefs.getInstance(ItbgpApplication.getAppContext()).putString(KEY_CACHE, "");
    }

    public String getCacheGpsJson() {
        CacheGpsBean cacheGpsBean = new CacheGpsBean();
        // nextInt(899) returns 0 to 898, so the id is a three-digit string from 100 to 998.
        cacheGpsBean.setId(String.valueOf(new Random().nextInt(899) + 100));
        cacheGpsBean.setMethod("thing.event.UploadGPS.post");
        cacheGpsBean.setSys(new CacheGpsBean.SysDto(0));
        cacheGpsBean.setVersion("1.0");
        cacheGpsBean.setProductKey(ClockInSettings.getInstance().getProductKey());
        cacheGpsBean.setDeviceNumber(MqttTopics.getDeviceNumber());
        cacheGpsBean.setIdentify("UploadHistoryGPS");
        CacheGpsBean.GpsArrayWrapper gpsArray = new CacheGpsBean.GpsArrayWrapper();
        // Copies a snapshot of the queue. The concurrent queue's iterator tolerates additions
        // while the copy is made.
        gpsArray.setGps(new ArrayList<>(mQueue));
        cacheGpsBean.setParams(new CacheGpsBean.ParamsDto(gpsArray,
                System.currentTimeMillis()));

        return new Gson().toJson(cacheGpsBean);
    }

    public boolean isUploading() {
        return mUploading;
    }

    public boolean needUpload() {
        return !mQueue.isEmpty() && !mUploading;
    }

    public void restoreCacheData() {
        // 从sp中恢复保存的数据
        String cachedData = SharedPrefs.getInstance(ItbgpApplication.getAppContext()).getString(KEY_CACHE);
        if (TextUtils.isEmpty(cachedData)) {
            return;
        }
        // 反序列化 ，恢复mQueue
        Gson gson = new Gson();
        CacheGpsBean cacheGpsBean = gson.fromJson(cachedData, CacheGpsBean.class);
        if (cacheGpsBean != null && cacheGpsBean.getParams() != null && cacheGpsBean.getParams().getValue() != null) {
            // addAll does not apply the 1000 cap; the limit is applied again on the next add.
            mQueue.addAll(cacheGpsBean.getParams().getValue().getGps());
        }
    }

    /**
     * 设置是否正在上传缓存数据
     */
    public void setUploading(boolean uploading) {
        this.mUploading = uploading;
    }
}
