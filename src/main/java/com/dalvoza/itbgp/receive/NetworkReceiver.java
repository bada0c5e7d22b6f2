package com.dalvoza.itbgp.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalvoza.common.log.Logger;

/**
 * Logs when the network comes and goes while clock-in runs (registered for CONNECTIVITY_CHANGE);
 * the MQTT service reconnects by itself.
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        Logger.e(info != null && info.isConnected() ? "网络已连接" : "网络已断开");
    }
}
