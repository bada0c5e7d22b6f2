/*
 * Stand-in for EZOpenSDK (com.videogo, the EZVIZ open-platform cloud and device SDK, not served).
 * A plain stand-in that lets the app run with no cloud and no camera: it keeps the access token,
 * the video level and the PTZ state of each camera (device serial + channel), creates players, and
 * answers a device's record search with the recordings a camera recording all the time would hold
 * for the requested range. Calls without an access token or without a device serial fail with a
 * BaseException, as the cloud does.
 */
package com.videogo.openapi;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EZOpenSDK {

    static final String TAG = "EZOpenSDK";
    /** Error codes of this stand-in. */
    public static final int ERROR_PARAMETER = 10001;
    public static final int ERROR_ACCESS_TOKEN = 10002;
    public static final int ERROR_PTZ_BUSY = 380599;

    /** A device stores its recordings in files of this length, starting on the hour. */
    static final long RECORD_FILE_MILLIS = 60 * 60 * 1000L;

    private static EZOpenSDK instance;
    private static boolean showLog;
    private static boolean p2p;

    private volatile String accessToken;
    private final Map<String, Integer> videoLevels = new HashMap<>();
    private final Map<String, EZConstants.EZPTZCommand> runningPtz = new HashMap<>();
    private final List<EZPlayer> players = new CopyOnWriteArrayList<>();

    public static void showSDKLog(boolean show) {
        showLog = show;
    }

    public static void enableP2P(boolean enable) {
        p2p = enable;
    }

    public static synchronized boolean initLib(Application application, String appKey) {
        getInstance();
        log("initLib " + application.getPackageName() + " p2p=" + p2p);
        return true;
    }

    public static synchronized EZOpenSDK getInstance() {
        if (instance == null) {
            instance = new EZOpenSDK();
        }
        return instance;
    }

    static void log(String msg) {
        if (showLog) {
            Log.d(TAG, msg);
        }
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        EZPlayer player = new EZPlayer(this, deviceSerial, cameraNo);
        players.add(player);
        return player;
    }

    void removePlayer(EZPlayer player) {
        players.remove(player);
    }

    /** Throws the cloud's error when the token or the device serial is missing. */
    void checkAccess(String deviceSerial) throws BaseException {
        if (TextUtils.isEmpty(accessToken)) {
            throw new BaseException("accessToken is missing", ERROR_ACCESS_TOKEN);
        }
        if (TextUtils.isEmpty(deviceSerial)) {
            throw new BaseException("deviceSerial is empty", ERROR_PARAMETER);
        }
    }

    private static String key(String deviceSerial, int cameraNo) {
        return deviceSerial + "#" + cameraNo;
    }

    public synchronized boolean setVideoLevel(String deviceSerial, int cameraNo, int videoLevel) throws BaseException {
        checkAccess(deviceSerial);
        videoLevels.put(key(deviceSerial, cameraNo), videoLevel);
        log("setVideoLevel " + key(deviceSerial, cameraNo) + " " + videoLevel);
        return true;
    }

    synchronized int getVideoLevel(String deviceSerial, int cameraNo) {
        Integer level = videoLevels.get(key(deviceSerial, cameraNo));
        return level == null ? 0 : level;
    }

    /**
     * A camera turns one way at a time: a START while another command runs fails (busy), a STOP
     * ends the running command. A failure is also sent to the camera's players as message 124.
     */
    public boolean controlPTZ(String deviceSerial, int cameraNo, EZConstants.EZPTZCommand command,
                              EZConstants.EZPTZAction action, int speed) throws BaseException {
        try {
            checkAccess(deviceSerial);
        } catch (BaseException e) {
            reportPtzFailure(deviceSerial, cameraNo, e.getErrorCode());
            throw e;
        }
        String key = key(deviceSerial, cameraNo);
        synchronized (this) {
            EZConstants.EZPTZCommand running = runningPtz.get(key);
            if (action == EZConstants.EZPTZAction.EZPTZActionSTART) {
                if (running != null && running != command) {
                    log("controlPTZ " + key + " " + command + " refused, " + running + " is running");
                    reportPtzFailure(deviceSerial, cameraNo, ERROR_PTZ_BUSY);
                    return false;
                }
                runningPtz.put(key, command);
            } else if (running == command) {
                runningPtz.remove(key);
            }
        }
        log("controlPTZ " + key + " " + command + " " + action + " speed " + speed);
        return true;
    }

    private void reportPtzFailure(String deviceSerial, int cameraNo, int errorCode) {
        for (EZPlayer player : players) {
            if (TextUtils.equals(player.deviceSerial, deviceSerial) && player.cameraNo == cameraNo) {
                player.send(EZConstants.EZRealPlayConstants.MSG_PTZ_SET_FAIL, errorCode, null);
            }
        }
    }

    /**
     * The recordings of a camera that records all the time: one file per hour, cut to the
     * requested range and to now (nothing is recorded yet after now).
     */
    public List<EZDeviceRecordFile> searchRecordFileFromDevice(String deviceSerial, int cameraNo,
                                                               Calendar startTime, Calendar endTime) throws BaseException {
        checkAccess(deviceSerial);
        long start = startTime.getTimeInMillis();
        long end = Math.min(endTime.getTimeInMillis(), System.currentTimeMillis());
        List<EZDeviceRecordFile> files = new ArrayList<>();
        Calendar hour = (Calendar) startTime.clone();
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        for (long fileStart = hour.getTimeInMillis(); fileStart < end; fileStart += RECORD_FILE_MILLIS) {
            long from = Math.max(fileStart, start);
            long to = Math.min(fileStart + RECORD_FILE_MILLIS, end);
            if (from < to) {
                files.add(new EZDeviceRecordFile(calendar(from), calendar(to)));
            }
        }
        log("searchRecordFileFromDevice " + key(deviceSerial, cameraNo) + " " + files.size() + " files");
        return files;
    }

    static Calendar calendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }
}
