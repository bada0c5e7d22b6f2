package com.dalvoza.itbgp.util;

import java.util.Locale;

/**
 * Durations shown by the video screens: mm:ss, or h:mm:ss from one hour on (65000 ms gives 01:05).
 */
public class DisplayUtils2 {

    public static String formatDuration(long millis) {
        long seconds = Math.max(0L, millis) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
