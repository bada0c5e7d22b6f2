/*
 * Plain stand-in for Bugly's CrashReport (com.tencent.bugly:crashreport). The served SDK reports to its
 * remote server from the moment it starts (under Robolectric it looked up android.bugly.qq.com), and no run
 * here may reach a remote host; crash reporting is a remote service and is not rebuilt. Only the members
 * that MainActivity calls; they keep nothing and send nothing.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public final class CrashReport {

    private CrashReport() {
    }

    public static void setAppChannel(Context context, String channel) {
    }

    public static void setIsDevelopmentDevice(Context context, boolean isDevelopmentDevice) {
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
    }

    public static class UserStrategy {

        public UserStrategy(Context context) {
        }

        public void setAppPackageName(String packageName) {
        }

        public void setAppVersion(String version) {
        }
    }
}
