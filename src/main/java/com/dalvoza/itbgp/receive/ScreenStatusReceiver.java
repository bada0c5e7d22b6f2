/*
 * Logs an error-level line when the screen turns on or off, comparing the broadcast's action
 * against the two stored action strings; any other action is ignored.
 */
package com.dalvoza.itbgp.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvoza.common.log.Logger;

public class ScreenStatusReceiver extends BroadcastReceiver {


    private String screenOnAction = "android.intent.action.SCREEN_ON";
    private String screenOffAction = "android.intent.action.SCREEN_OFF";

    //监听屏幕亮灭
    @Override
    public void onReceive(Context context, Intent intent) {
        // equals is called on the stored string, so a broadcast with a null action matches neither
        // branch and throws nothing.
        if (screenOnAction.equals(intent.getAction())){
            Logger.e("亮屏");
        }else if (screenOffAction.equals(intent.getAction())){
            Logger.e("熄屏");
        }
    }
}
