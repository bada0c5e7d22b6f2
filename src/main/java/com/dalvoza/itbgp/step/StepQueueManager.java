/*
 * Holds step entries that could not be published in a bounded in-memory queue. The whole queue is
 * mirrored into shared preferences as one JSON envelope after each add or clear, so it survives
 * restarts. restoreCacheData loads that JSON back into the queue, and getCacheStepJson wraps the
 * current queue in the batch-post envelope under the fixed HISTORY_ID. The mUploading flag is only
 * read or set through isUploading, setUploading and needUpload.
 */
package com.dalvoza.itbgp.step;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvoza.common.log.Logger;
import com.dalvoza.itbgp.ItbgpApplication;
import com.dalvoza.itbgp.util.SharedPrefs;
import com.dalvoza.itbgp.step.bean.DevicesPropertyBean;
import com.dalvoza.itbgp.step.bean.StepBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * @desc: step缓存队列管理类(防止上报失败，进行缓存数据，一次型全部上报)
 */

public enum StepQueueManager {

    /**
     * As an enum constant, this single instance is created by the JVM.
     */
    INSTANCE;

    /**
     * A lock-free thread-safe queue; its size() walks the whole queue, so each call costs time
     * proportional to its length.
     */
    private final Queue<StepBean.EventsDTO.StepCountDTO> mQueue;
    /**
     * Cap enforced only inside add; restoreCacheData appends without applying it.
     */
    private static final int DATA_SIZE = 1500;
    private static final String KEY_CACHE = "step_key_cache";
    /**
     * Fixed id for batched history messages, distinct from the 1 to 9999 ids of live step
     * messages.
     */
    public static final String HISTORY_ID = "99999";

    public static StepQueueManager getInstance() {
        return INSTANCE;
    }

    private boolean mUploading = false;

    StepQueueManager() {
        mQueue = new ConcurrentLinkedQueue<>();
    }

    private static final String TAG = StepQueueManager.class.getSimpleName();

    public void add(StepBean.EventsDTO.StepCountDTO event) {
        // With 1500 entries queued, one poll brings the count to 1499 and the offer brings it back
        // to 1500. The oldest entries are the ones dropped.
        if (mQueue.size() >= DATA_SIZE) {//从队列中拿出一定的数据
            while (mQueue.size() >= DATA_SIZE) {
                mQueue.poll();
            }
        }
        mQueue.offer(event);
        // The whole queue is serialized and saved on every add, so the stored copy matches the
        // queue after each call.
        SharedPrefs.getInstance(ItbgpApplication.getAppContext()).putString(KEY_CACHE, getCacheStepJson());
        Logger.e("缓存step数据条数：" + mQueue.size());
    }

    public void clear() {
        mQueue.clear();
        // Stores an empty string instead of removing the key; stepCacheEmpty and restoreCacheData
        // both treat that as no cache.
        SharedPrefs.getInstance(ItbgpApplication.getAppContext()).putString(KEY_CACHE, "");
    }

    public String getCacheStepJson() {
        // Copies the queue into a list first, so the JSON is built from a snapshot while other
        // threads may still add.
        List<StepBean.EventsDTO.StepCountDTO> stepCounts = new ArrayList<>(mQueue);
        //这种格式保存
        StepBean stepBean = new StepBean();
        stepBean.setEvents(new StepBean.EventsDTO(stepCounts));
        DevicesPropertyBean<StepBean> devicesPropertyBean = new DevicesPropertyBean<>();
        devicesPropertyBean.setId(HISTORY_ID);
        devicesPropertyBean.setVersion("1.0");
        devicesPropertyBean.setMethod("thing.event.property.batch.post");
        devicesPropertyBean.setParams(stepBean);
        devicesPropertyBean.setSys(new DevicesPropertyBean.SysDTO(0));
        return new Gson().toJson(devicesPropertyBean);
    }

    public boolean isUploading() {
        return mUploading;
    }

    public boolean needUpload() {
        // True only when entries are queued and no upload is flagged as running.
        return (!mQueue.isEmpty()) && !mUploading;
    }

    /**
     * Appends the restored entries to whatever is already queued rather than replacing it, and
     * does not write back to preferences. Envelopes with no params, events or list leave the queue
     * unchanged.
     */
    public void restoreCacheData() {
        String cache = SharedPrefs.getInstance(ItbgpApplication.getAppContext()).getString(KEY_CACHE);
        if (TextUtils.isEmpty(cache)) {
            Logger.e("空了空了");
            return;
        }
        // The cache holds the envelope written by getCacheStepJson; the steps are its params.
        DevicesPropertyBean<StepBean> envelope = new Gson().fromJson(cache, new TypeToken<DevicesPropertyBean<StepBean>>() {
        }.getType());
        StepBean fromJson = envelope == null ? null : envelope.getParams();
        if (fromJson != null && fromJson.getEvents() != null && fromJson.getEvents().getStepCount() != null) {
            mQueue.addAll(fromJson.getEvents().getStepCount());
        }
    }

    public void setUploading(boolean uploading) {
        mUploading = uploading;
    }

    public boolean stepCacheEmpty() {
        // After any add the stored JSON is non-empty, so this returns false until clear runs.
        return TextUtils.isEmpty(SharedPrefs.getInstance(ItbgpApplication.getAppContext()).getString(KEY_CACHE));
    }

}
