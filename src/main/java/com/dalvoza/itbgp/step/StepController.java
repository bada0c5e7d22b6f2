/*
 * Runs the step service and a single-thread schedule that, on each tick, hands the pending step
 * count to the service and then publishes it over MQTT. startService restarts the service, reloads
 * cached steps into StepQueueManager and starts the schedule; stopService shuts the schedule down
 * before stopping the service. pendingSteps is written from outside through setPendingSteps and is
 * zeroed after each upload. Steps that cannot be published go into StepQueueManager's queue, and
 * uploadHistory resends that queue as one batch once a connected MQTT service exists.
 */
package com.dalvoza.itbgp.step;

import com.blankj.utilcode.util.ServiceUtils;
import com.dalvoza.common.log.Logger;
import com.dalvoza.itbgp.ItbgpApplication;
import com.dalvoza.itbgp.attendance.ClockInSettings;
import com.dalvoza.itbgp.clockIn.LocationTracker;
import com.dalvoza.itbgp.clockIn.mqtt.MqttManager;
import com.dalvoza.itbgp.clockIn.mqtt.MqttTopics;
import com.dalvoza.itbgp.step.bean.DevicesPropertyBean;
import com.dalvoza.itbgp.step.bean.StepBean;
import com.dalvoza.itbgp.step.service.AppStepService;
import com.dalvoza.mqttlib.MQTTManager;
import com.dalvoza.mqttlib.MQTTService;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * @desc: 计步Controller ，管理step服务
 */

public class StepController {

    /**
     * The holder class is first loaded when getInstance runs, and class initialization creates
     * INSTANCE exactly once.
     */
    private static class InstanceHolder {
        public static final StepController INSTANCE = new StepController();
    }

    public static StepController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private StepController() {
    }

    /**
     * Set through setStepService and cleared by stopService. tick copies it into a local before
     * the null check, so a clear that lands between the check and the call cannot cause a null
     * call.
     */
    private AppStepService stepService;
    /**
     * Held around the uploadHistory call in uploadStep, so history uploads on that path run one at
     * a time.
     */
    private final Object lock = new Object();

    /**
     * A running service is stopped first, so each start begins a fresh instance. Cached steps are
     * restored before the schedule starts, so the first tick's uploadHistory can send them.
     */
    public void startService() {
        if (ServiceUtils.isServiceRunning(AppStepService.class)) {
            Logger.e("stepService还存在，先stop再开启!!!");
            ServiceUtils.stopService(AppStepService.class);
        }
        AppStepService.start(ItbgpApplication.getAppContext());
        StepQueueManager.getInstance().restoreCacheData();
        startScheduler();
    }


    /**
     * Stops the report schedule, and the service if it is still running.
     */
    public void stopService() {
        // The schedule is stopped first, so no tick runs against a service that is stopping.
        // stepService is cleared only when the service is still running.
        stopScheduler();
        if (ServiceUtils.isServiceRunning(AppStepService.class)) {
            stepService = null;
            AppStepService.stop(ItbgpApplication.getAppContext());
        }
    }

    public void setStepService(AppStepService stepService) {
        this.stepService = stepService;
    }

    /**
     * volatile so the scheduler thread sees the value most recently written through
     * setPendingSteps.
     */
    private volatile int pendingSteps = 0;
    /**
     * Replaced by startScheduler, which first shuts down this initial executor. The field is null
     * after stopScheduler, which is why stopScheduler checks for null.
     */
    public ScheduledExecutorService scheduler = new ScheduledThreadPoolExecutor(1);
    /**
     * The same Runnable is reused each time the schedule is restarted.
     */
    private Runnable reportTask = this::tick;

    private void tick() {
        // 模式1和3时把本周期步数交给服务处理
        if (mode != AppStepService.MODE_DETECTOR && mode != 3) {
            AppStepService service = stepService;
            if (service != null) {
                service.refresh();
            }
        } else {
            AppStepService service = stepService;
            if (service != null) {
                service.refreshWithSteps(pendingSteps);
            }
        }
        // The upload runs in every mode, and pendingSteps is then zeroed. For example,
        // setPendingSteps(12) followed by a tick uploads 12; the next tick, with nothing set in
        // between, uploads 0.
        uploadStep(pendingSteps);
        setPendingSteps(0);
    }
    /**
     * Holds 0 until setMode is called; tick compares it to choose between refresh and
     * refreshWithSteps.
     */
    private int mode;

    /**
     * shutdownNow interrupts a tick that is running and drops pending runs; the null reference
     * then marks the schedule as stopped.
     */
    private void stopScheduler() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    private void startScheduler() {
        // Stopping first means a restart never leaves two executors ticking.
        stopScheduler();
        scheduler = new ScheduledThreadPoolExecutor(1);
        // The interval comes from getUploadIntervalMs, in milliseconds; the first tick comes after
        // 5 ms.
        scheduler.scheduleAtFixedRate(reportTask, 5, ClockInSettings.getInstance().getUploadIntervalMs(), TimeUnit.MILLISECONDS);
    }

    /**
     * 上传步数
     *
     * @param stepsCount 步数
     */
    private void uploadStep(int stepsCount) {
        // Counts outside 0..50 are replaced by randomStep. For example, -3 or 75 becomes a value
        // from 10 to 20, while 0 and 50 pass unchanged.
        if (stepsCount < 0 || stepsCount > 50) {
            Logger.e("步数异常做调整!!!!");
            stepsCount = randomStep();
        }
        // When isOutsideArea is true, the tick's steps are dropped entirely, not cached.
        if (LocationTracker.getInstance().isOutsideArea()) {
            Logger.e("stepService已经出了电子围栏了，本次数据不进行数据上报：" + stepsCount);
            return;
        }
        // stepsCount may be reassigned above, so this copy gives the anonymous listener a value it
        // can capture.
        int stepValue = stepsCount;
        StepBean.EventsDTO.StepCountDTO stepCountBean = new StepBean.EventsDTO.StepCountDTO(new StepBean.EventsDTO.StepCountDTO.ValueDTO(stepsCount), System.currentTimeMillis());
        //这种格式保存
        List<StepBean.EventsDTO.StepCountDTO> stepCounts = new ArrayList<>();
        stepCounts.add(stepCountBean);
        StepBean stepBean = new StepBean();
        stepBean.setEvents(new StepBean.EventsDTO(stepCounts));
        DevicesPropertyBean<StepBean> devicesPropertyBean = new DevicesPropertyBean<>();
        // nextInt(9999) yields 0..9998, so the id runs from 1 to 9999. This range never includes
        // the history id 99999.
        devicesPropertyBean.setId(String.valueOf(new Random().nextInt(9999) + 1));
        devicesPropertyBean.setVersion("1.0");
        devicesPropertyBean.setMethod("thing.event.property.batch.post");
        devicesPropertyBean.setParams(stepBean);
        devicesPropertyBean.setSys(new DevicesPropertyBean.SysDTO(0));
        // With no MQTT service, the entry is queued and the method returns, so uploadHistory is
        // not attempted on this tick. A failed publish queues the same entry in its callback.
        if (MQTTManager.getInstance().getService() == null) {
            StepQueueManager.getInstance().add(stepCountBean);
            return;
        } else {
            MqttManager.getInstance().publishWithCallback(MqttTopics.batchPropertyPostTopic(), com.dalvoza.mqttlib.util.JsonUtils.toJson(devicesPropertyBean), new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    Logger.e("StepService此次步数上传值为：" + stepValue);
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    StepQueueManager.getInstance().add(stepCountBean);
                    Logger.d("发送步数失败StepService此次步数值为" + stepValue);
                }
            });
        }
        // History is sent right after the live publish is started, without waiting for that
        // publish's callback.
        synchronized (lock) {
            uploadHistory();
        }
    }

    /**
     * Publishes the whole queue as one message only when the service exists and is connected. The
     * emptiness check reads the persisted preference string, not the in-memory queue. Only success
     * clears the queue and its stored copy, so entries survive a failed attempt for the next call.
     */
    public void uploadHistory() {
        MQTTService service = MQTTManager.getInstance().getService();
        if (service != null && service.isConnected()) {
            if (StepQueueManager.getInstance().stepCacheEmpty()) {
                Logger.e("step缓存条数为0，不去上报" + this.hashCode());
                return;
            }
            String cacheStepJson = StepQueueManager.getInstance().getCacheStepJson();
            Logger.e("StepService计步器上传未上传的数据:" + MqttTopics.batchPropertyPostTopic() + cacheStepJson);
            MqttManager.getInstance().publishWithCallback(MqttTopics.batchPropertyPostTopic(), cacheStepJson,
                    new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken iMqttToken) {
                            Logger.e("历史步数数据上传成功");
                            StepQueueManager.getInstance().clear();
                        }

                        @Override
                        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                            Logger.e("历史步数数据上传失败");
                        }
                    });
        }

    }

    /**
     * nextInt(11) yields 0..10, so the result ranges from 10 to 20 inclusive.
     */
    private int randomStep() {
        return new Random().nextInt(11) + 10;
    }

    /**
     * Overwrites rather than adds, so the next tick uploads only the value set most recently.
     */
    public void setPendingSteps(int pendingSteps) {
        this.pendingSteps = pendingSteps;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }


}
