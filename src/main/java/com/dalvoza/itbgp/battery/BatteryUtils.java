/*
 * Reports whether the app's package is exempt from the system's battery optimizations by asking
 * PowerManager on API 23 and later.
 */
package com.dalvoza.itbgp.battery;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

public class BatteryUtils {

    /**
     * 是否在忽略电池优化名单中
     *
     * @param context 上下文
     * @return 是否在忽略电池优化列表中
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (null != powerManager) {
                return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
            }
        }
        // Below API 23 this exemption does not exist, so the method returns false, and it also
        // returns false when no PowerManager is available.
        return false;
    }

}
