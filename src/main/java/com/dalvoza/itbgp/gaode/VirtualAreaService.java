/*
 * Foreground service that registers one polygon geofence through GeoFenceClient and logs its
 * activity. onCreate shows the foreground notification, builds the fence from ClockInFence's
 * points, then registers a receiver. The client sends fence events as broadcasts on the same
 * action the receiver filters on, and onReceive turns each event code into a log line. Creation
 * success or failure arrives separately in onGeoFenceCreateFinished, and onDestroy removes the
 * fences and unregisters the receiver.
 */
package com.dalvoza.itbgp.gaode;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.fence.GeoFenceListener;
import com.amap.api.location.DPoint;
import com.dalvoza.itbgp.ui.MainActivity;
import com.dalvoza.itbgp.R;
import com.dalvoza.common.log.Logger;
import com.dalvoza.itbgp.ItbgpApplication;
import com.dalvoza.itbgp.attendance.ClockInFence;

import java.util.ArrayList;
import java.util.List;

public class VirtualAreaService extends Service implements GeoFenceListener {

    /**
     * Created in setupFences during onCreate and needed by onDestroy to remove the fences.
     */
    GeoFenceClient  fenceClient;
    /**
     * Only assigned on API 26 and later, where the channel must be created; on older devices it
     * stays null.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Id passed to startForeground; it must stay non-zero.
     */
    int notificationId = 5001;

    private BroadcastReceiver fenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Must match the action given to createPendingIntent and added in
            // registerFenceReceiver; other actions, such as connectivity changes, are ignored.
            if (action.equals("com.example.geofence.polygon")) {
                //提取围栏ID和事件码，判断某触发行为作出对应处理
                Bundle bundle = intent.getExtras();
                String customId = bundle.getString("customId");
                String fenceId = bundle.getString("fenceid");
                int status = bundle.getInt("event");

                StringBuffer sb = new StringBuffer();
                // Codes 1, 2 and 3 map to enter, leave and stay texts, and 4 maps to a location
                // failure; other codes add no text. For example, event 2 with customId 11111 and
                // fenceId f1 logs the leave text, then ' customId: 11111 fenceId: f1'.
                switch (status) {
                    case 4:
                        sb.append("定位失败");
                        break;
                    case 1:
                        sb.append("进入围栏 ");
                        break;
                    case 2:
                        sb.append("离开围栏 ");
                        break;
                    case 3:
                        sb.append("停留在围栏内 ");
                        break;
                    default:
                        break;
                }
                // A location failure logs only its text; every other code appends the ids, leaving
                // out customId when it is empty.
                if (status != 4) {
                    if (!TextUtils.isEmpty(customId)) {
                        sb.append(" customId: " + customId);
                    }
                    sb.append(" fenceId: " + fenceId);
                }

                Logger.i("VirtualAreaService","高德定位物理围栏："+sb.toString());
            }
        }
    };

    /**
     * The path argument is unused; the fence points always come from ClockInFence.getPoints().
     */
    private void setupFences(List<DPoint> path) {
        // 创建一个多边形的Geofence
        fenceClient = new GeoFenceClient(ItbgpApplication.getAppContext());
        //设置希望侦测的围栏触发行为
        fenceClient.setActivateAction(7);

        String customId = "11111";
        List<DPoint> points = new ArrayList<DPoint>();
        if (ClockInFence.getPoints().size() != 0) {
            points.addAll(ClockInFence.getPoints());
            Logger.i("VirtualAreaService","电子围栏数据设置完毕！！！");
        } else {
            Logger.i("VirtualAreaService","电子围栏数据为空！！！");
        }
        // An empty point list is still passed to addGeoFence; the outcome shows up only through
        // onGeoFenceCreateFinished.
        fenceClient.addGeoFence(points, customId);
        //设置指定的PendingIntent来重定向响应结果
        fenceClient.createPendingIntent("com.example.geofence.polygon");
        fenceClient.setGeoFenceListener(this);
    }

    private void startForegroundNotice() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This channel id must equal the one given to NotificationCompat.Builder below for the
            // notification to post on API 26+.
            NotificationChannel channel = new NotificationChannel("ForegroundService", "Service", NotificationManager.IMPORTANCE_HIGH);
            //设置在锁屏界面上显示这条通知
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // 设置指示灯
            channel.setLightColor(Color.BLUE);
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
        Intent notificationIntent = new Intent(VirtualAreaService.this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(VirtualAreaService.this, 0, notificationIntent, 0);
        notificationBuilder = new NotificationCompat.Builder(this, "ForegroundService");
        notificationBuilder.setContentTitle(getResources().getString(R.string.app_name));
        notificationBuilder.setContentText("物理围栏服务...");
        notificationBuilder.setSmallIcon(R.mipmap.ic_dalvoza_bg);
        notificationBuilder.setContentIntent(pendingIntent);

        startForeground(notificationId, notificationBuilder.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Foreground notice first, then the fence, then the receiver that logs its broadcasts;
        // onDestroy undoes the last two.
        startForegroundNotice();
        setupFences(null);
        registerFenceReceiver();
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        // fenceClient and the receiver both come from onCreate; unregistering a receiver that was
        // never registered would throw.
        fenceClient.removeGeoFence();
        unregisterReceiver(fenceReceiver);
        super.onDestroy();
    }

    /**
     * 地理围栏创建回调
     */
    @Override
    public void onGeoFenceCreateFinished(final List<GeoFence> geoFenceList,
                                         int errorCode, String customId) {
        // Only error code 0 counts as success; any other code is just logged.
        if (errorCode == 0) {
            Logger.i("VirtualAreaService","添加围栏成功!!");
        } else {
            Logger.e("VirtualAreaService","添加围栏失败!!");
        }
    }


    /**
     * 监听网络变化
     */
    private void registerFenceReceiver() {
        IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mFilter.addAction("com.example.geofence.polygon");
        registerReceiver(fenceReceiver, mFilter);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and runs only as a started service.
        return null;
    }
}
