/*
 * Process-wide bridge between app code and the MQTT service. init registers callbacks in one
 * shared CallbackManager and starts the service; the service's onCreate then calls setService,
 * which installs that manager as its message callback. stop detaches and clears the callbacks and
 * stops the service, whose onDestroy passes null back.
 */
package com.dalvoza.mqttlib;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.dalvoza.mqttlib.callback.CallbackManager;
import com.dalvoza.mqttlib.callback.MessageCallback;

/**
 * 单例模式
 */
public final class MQTTManager {
    private Context appContext;

    private MQTTService service;

    public static MQTTManager getInstance() {
        return MQTTManager.MQTTManagerHolder.INSTANCE;
    }

    public MQTTService getService() {
        return service;
    }

    public Context getAppContext() {
        return appContext;
    }

    private CallbackManager callbackManager = new CallbackManager();

    public void init(@NonNull Context context, MessageCallback... callbacks) {
        // Callbacks are registered even when context is null, but then no service is started.
        if (callbacks != null && callbacks.length > 0) {
            for (MessageCallback curCallback : callbacks) {
                callbackManager.addCallback(curCallback);
            }
        }

        if (context == null) {
            return;
        }
        // The application context is stored so no short-lived caller context is held.
        appContext = context.getApplicationContext();
        appContext.startService(new Intent(appContext, MQTTService.class));
    }

    public void stop() {
        if (service != null) {
            service.setMessageCallback(null);
        }
        callbackManager.clear();

        if (appContext == null) {
            return;
        }
        appContext.stopService(new Intent(appContext, MQTTService.class));
    }

    public void setService(MQTTService service) {
        this.service = service;
        if (this.service != null) {
            this.service.setMessageCallback(callbackManager);
        }
    }

    private MQTTManager() {
    }

    private static class MQTTManagerHolder {
        public static MQTTManager INSTANCE = new MQTTManager();
    }
}
