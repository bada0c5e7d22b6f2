package com.dalvoza.itbgp.util;

import android.text.TextUtils;

/**
 * Text from extras and pickers: a name with a stand-in for an empty one, and numbers (channel
 * numbers, picker fields such as "03") read as int.
 */
public class ChannelUtils {

    public static String valueOrDefault(String value, String defaultValue) {
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    /**
     * 0 when the text is empty or not a number.
     */
    public static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }
}
