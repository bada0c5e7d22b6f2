package com.dalvoza.itbgp;

import android.app.Application;
import android.content.Context;

import java.io.File;

/**
 * The app's Application: holds the application context for the classes that have none of their own,
 * and the folder that the app's logs are written to.
 */
public class ItbgpApplication extends Application {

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
    }
}
