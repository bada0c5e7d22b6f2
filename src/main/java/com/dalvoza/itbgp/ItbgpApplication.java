package com.dalvoza.itbgp;

import android.app.Application;
import android.content.Context;

import com.dalvoza.itbgp.clockIn.bluetooth.LogBridge;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.utils.HttpLog;

import java.io.File;

/**
 * The app's Application: holds the application context for the classes that have none of their own,
 * and the folder that the app's logs are written to.
 */
public class ItbgpApplication extends Application {

    /**
     * Setting (Java system property) for the app server's base URL; never BaseUrl.BASE_URL's fixed
     * address. The default is the server stand-in (stubs/com/dalvoza/itbgp/server/AppServer) on this
     * machine.
     */
    public static final String BASE_URL_PROPERTY = "itbgp.baseUrl";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";

    public static ItbgpApplication instance;
    public static String logDir;

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        File external = getExternalFilesDir("log");
        logDir = (external != null ? external : new File(getFilesDir(), "log")).getAbsolutePath();
        EasyHttp.setBaseUrl(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL));
        HttpLog.customLogger = new LogBridge();
    }
}
