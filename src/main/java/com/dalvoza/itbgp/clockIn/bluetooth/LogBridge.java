/*
 * Adapts the HTTP library's CustomLogger callbacks onto the app's Logger, so HTTP logging goes to
 * the same output; each method forwards the tag and message at the matching level.
 */
package com.dalvoza.itbgp.clockIn.bluetooth;

import com.dalvoza.common.log.Logger;
import com.zhouyou.http.utils.HttpLog;

/**
 * @describle 日志桥接
 */

public class LogBridge implements HttpLog.CustomLogger {
    @Override
    public void d(String tag, String msg) {
        Logger.d(tag,msg);
    }

    @Override
    public void e(String tag, String msg) {
        Logger.e(tag,msg);
    }

    @Override
    public void i(String tag, String msg) {
        Logger.i(tag,msg);
    }

    @Override
    public void v(String tag, String msg) {
        Logger.v(tag,msg);
    }

    @Override
    public void w(String tag, String msg) {
        Logger.w(tag,msg);
    }

    /**
     * Each wtf variant is mapped to Logger.e.
     */
    @Override
    public void wtf(String tag, String msg) {
        Logger.e(tag,msg);
    }

    /**
     * Of the three-argument variants, d, i, v and w forward only the message and leave the
     * throwable out, while e and wtf pass the throwable to Logger.e in place of the message.
     */
    @Override
    public void d(String tag, String msg, Throwable tr) {
        Logger.d(tag,msg);
    }

    @Override
    public void e(String tag, String msg, Throwable tr) {
        Logger.e(tag,tr);
    }

    @Override
    public void i(String tag, String msg, Throwable tr) {
        Logger.i(tag,msg);
    }

    @Override
    public void v(String tag, String msg, Throwable tr) {
        Logger.v(tag,msg);
    }

    @Override
    public void w(String tag, String msg, Throwable tr) {
        Logger.w(tag,msg);
    }

    @Override
    public void wtf(String tag, String msg, Throwable tr) {
        Logger.e(tag,tr);
    }

    @Override
    public void w(String tag, Throwable tr) {
        // Only the throwable's message text reaches Logger.w, and a throwable with no message
        // passes null.
        Logger.w(tag,tr.getMessage());
    }

    @Override
    public void wtf(String tag, Throwable tr) {
        Logger.e(tag,tr);
    }
}
