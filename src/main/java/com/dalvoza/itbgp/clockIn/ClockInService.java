/*
 * Foreground Android service that keeps clock-in running. Each onStartCommand starts the
 * MQTT-driven auto mode, subscribes to clock-in events and rebuilds the text-to-speech engine. The
 * foreground notification follows the MQTT link: it is shown on connect and removed on disconnect.
 * When a bluetooth clock-in event arrives on the main thread, the label name is spoken if speech
 * is ready and idle; otherwise SoundPlayer plays a tone. onDestroy stops clock-in, removes the
 * notification, unregisters from the event bus and shuts the speech engine down.
 */
package com.dalvoza.itbgp.clockIn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.blankj.rxbus.RxBus;
import com.dalvoza.common.bus.ActivityWatcher;
import com.dalvoza.common.bus.EventBus;
import com.dalvoza.common.log.Logger;
import com.dalvoza.itbgp.ui.MainActivity;
import com.dalvoza.itbgp.R;
import com.dalvoza.itbgp.attendance.ClockInSettings;
import com.dalvoza.itbgp.clockIn.bean.ClockInArea;
import com.dalvoza.itbgp.clockIn.mqtt.MqttManager;
import com.dalvoza.itbgp.clockIn.mqtt.MqttTopics;
import com.dalvoza.itbgp.clockIn.sound.SoundPlayer;

import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class ClockInService extends Service implements TextToSpeech.OnInitListener {

    /**
     * True only after onInit succeeded and the Chinese locale is usable. It decides between speech
     * and the fallback tone.
     */
    private boolean ready = false;

    private TextToSpeech tts;

    private void startMqttConnection() {
        // Without a device number, auto mode is not started, so no connect callback can raise the
        // foreground notification.
        if (TextUtils.isEmpty(MqttTopics.getDeviceNumber())) {
            Logger.e("\u8bbe\u5907sn\u4e3a\u7a7a\uff0c\u4e0d\u5f00\u542fmqttservice");
            return;
        }
        ClockInSettings.getInstance().startAutoMode(new MqttManager.MqttCallbackAdapter() {
            @Override
            public void connect() {
                startForegroundNotification();
            }

            @Override
            public void disconnect() {
                stopForegroundNotification();
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service only runs through start requests.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.e("service destroy");
        // What onStartCommand started stops with the service (logout stops the service)
        ClockInSettings.getInstance().stopClockIn();
        stopForegroundNotification();
        EventBus.getInstance().unregister(this);
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
    }

    @Override
    public void onInit(int status) {
        // TextToSpeech calls this once the engine created in initTextToSpeech has initialised. On
        // any failure, ready stays false and the fallback sound is loaded.
        if (status == TextToSpeech.SUCCESS) {
            ready = true;
            //设置朗读语言
            int supported = tts.setLanguage(Locale.CHINA);
            if ((supported == TextToSpeech.LANG_MISSING_DATA) || (supported == TextToSpeech.LANG_NOT_SUPPORTED)) {
                Toast.makeText(this, "\u6570\u636e\u4e22\u5931\u6216\u4e0d\u652f\u6301", Toast.LENGTH_SHORT).show();
                ready = false;
                SoundPlayer.getInstance().load();
            }
        } else {
            //初始化失败
            ready = false;
            SoundPlayer.getInstance().load();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocationService", "service onStartCommand");
        startMqttConnection();
        subscribeClockInEvents();
        initTextToSpeech();
        // START_STICKY asks the system to recreate the service after it is killed, and
        // onStartCommand then runs again, possibly with a null intent.
        return START_STICKY;
    }

    private void subscribeClockInEvents() {
        EventBus.getInstance().register(this);
        // 打卡成功时播报标签名称，语音不可用时播放提示音
        ActivityWatcher.getInstance().subscribe(ClockInService.this, AndroidSchedulers.mainThread(), new RxBus.Callback<ClockInArea.BlueTooth>() {
            @Override
            public void onEvent(ClockInArea.BlueTooth device) {

                Logger.e("\u64ad\u653e\u58f0\u97f3" + device.getLabelName());
                // If speech is already in progress, a second clock-in plays the tone instead.
                // QUEUE_FLUSH would otherwise cut off the current announcement.
                if (tts != null && !tts.isSpeaking() && ready) {
                    tts.speak(device.getLabelName() + "\u5df2\u6253\u5361", TextToSpeech.QUEUE_FLUSH, null);
                } else {
                    SoundPlayer.getInstance().play();
                }

            }
        });

    }

    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "ForegroundService";
            String CHANNEL_ONE_NAME = "Service";
            // On Android 8 and later a channel must exist before posting. Its id must match the
            // one passed to the builder below, and creating it again with the same id does not add
            // a second channel.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
        }

        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "ForegroundService");
        mBuilder.setContentTitle("\u6253\u5361\u670d\u52a1")
                .setContentText("\u5b9a\u4f4d\u4e2d...")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent);
        // Promotes the service to the foreground with notification id 5005. Each later connect
        // posts under the same id and so replaces this notification.
        startForeground(5005, mBuilder.build());
    }

    private void stopForegroundNotification() {
        // 停止前台服务--参数：表示是否移除之前的通知
        stopForeground(true);
    }

    /**
     * 初始化声音
     */
    private void initTextToSpeech() {
        // The sound is ready before speech is, for events that come first
        SoundPlayer.getInstance().load();
        //实例化自带语音对象，先释放上次启动的
        if (tts != null) {
            // shutdown releases the previous engine when onStartCommand runs again. ready keeps
            // its old value until the new engine's onInit runs.
            tts.shutdown();
        }
        // Passing this as the listener makes onInit the completion callback. The pitch and rate
        // below apply to this new instance, and a rate of 0.5 is half the normal speed.
        tts = new TextToSpeech(this, this);
        //设置语调
        tts.setPitch(1.0f);
        //设置语速
        tts.setSpeechRate(0.5f);
    }


}
