/*
 * Stand-in for EZOpenSDK's EZPlayer (com.videogo, not served): the player of one camera (device
 * serial + channel), for live view and for playback of a time range. There is no camera: a started
 * stream is a clock (now for live, the playback position for playback) that the player reports
 * through the Handler with the message codes the screens switch on. Snapshots write a JPEG frame of
 * the stream's size (from the video level), local recording writes the recorded span to the file.
 */
package com.videogo.openapi;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants.EZPlaybackConstants;
import com.videogo.openapi.EZConstants.EZRealPlayConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Calendar;

public class EZPlayer {

    /** Frame size of each video level (0 smooth ... 3 ultra HD). */
    private static final int[][] FRAME_SIZES = {{640, 360}, {960, 540}, {1280, 720}, {1920, 1080}};

    private enum Mode { NONE, LIVE, PLAYBACK }

    private final EZOpenSDK sdk;
    final String deviceSerial;
    final int cameraNo;
    private SurfaceHolder surfaceHolder;
    private Handler handler;
    private Mode mode = Mode.NONE;
    private boolean released;
    private boolean soundOn;
    private Writer recordWriter;
    private int[] frameSize = FRAME_SIZES[0];
    /** Playback range and position: position is posMillis, plus the time since anchor while not paused. */
    private long beginMillis;
    private long endMillis;
    private long posMillis;
    private long anchorUptime;
    private boolean paused;

    EZPlayer(EZOpenSDK sdk, String deviceSerial, int cameraNo) {
        this.sdk = sdk;
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
    }

    public synchronized void setSurfaceHold(SurfaceHolder holder) {
        this.surfaceHolder = holder;
    }

    public synchronized void setHandler(Handler handler) {
        this.handler = handler;
    }

    synchronized void send(int what, int arg1, Object obj) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what, arg1, 0, obj));
        }
    }

    /** Opens the stream with the camera's current video level; the result comes as 102, or 103 with an ErrorInfo. */
    public synchronized boolean startRealPlay() {
        if (released) {
            return false;
        }
        send(EZRealPlayConstants.MSG_GET_CAMERA_INFO_SUCCESS, 0, null);
        try {
            sdk.checkAccess(deviceSerial);
        } catch (BaseException e) {
            send(EZRealPlayConstants.MSG_REALPLAY_PLAY_FAIL, 0, errorInfo(e));
            return true;
        }
        mode = Mode.LIVE;
        frameSize = FRAME_SIZES[Math.max(0, Math.min(3, sdk.getVideoLevel(deviceSerial, cameraNo)))];
        EZOpenSDK.log("startRealPlay " + deviceSerial + "#" + cameraNo + " " + frameSize[0] + "x" + frameSize[1]);
        send(EZConstants.MSG_VIDEO_SIZE_CHANGED, 0, frameSize[0] + ":" + frameSize[1]);
        send(EZRealPlayConstants.MSG_REALPLAY_PLAY_SUCCESS, 0, null);
        return true;
    }

    public synchronized boolean stopRealPlay() {
        if (mode != Mode.LIVE) {
            return false;
        }
        stop();
        return true;
    }

    /** Plays the range; 205 when it plays, 206 on failure, 201 when the position reaches the end. */
    public synchronized boolean startPlayback(Calendar startTime, Calendar stopTime) {
        if (released) {
            return false;
        }
        try {
            sdk.checkAccess(deviceSerial);
        } catch (BaseException e) {
            send(EZPlaybackConstants.MSG_REMOTEPLAYBACK_PLAY_FAIL, 0, errorInfo(e));
            return true;
        }
        if (startTime == null || stopTime == null || !startTime.before(stopTime)) {
            send(EZPlaybackConstants.MSG_REMOTEPLAYBACK_PLAY_FAIL, 0, new ErrorInfo(EZOpenSDK.ERROR_PARAMETER, EZOpenSDK.TAG, "bad playback range", null));
            return true;
        }
        mode = Mode.PLAYBACK;
        frameSize = FRAME_SIZES[Math.max(0, Math.min(3, sdk.getVideoLevel(deviceSerial, cameraNo)))];
        beginMillis = startTime.getTimeInMillis();
        endMillis = stopTime.getTimeInMillis();
        playFrom(beginMillis);
        return true;
    }

    private void playFrom(long millis) {
        posMillis = millis;
        anchorUptime = SystemClock.uptimeMillis();
        paused = false;
        send(EZPlaybackConstants.MSG_REMOTEPLAYBACK_PLAY_SUCCUSS, 0, null);
        scheduleFinish();
    }

    private void scheduleFinish() {
        if (handler != null) {
            handler.removeMessages(EZPlaybackConstants.MSG_REMOTEPLAYBACK_PLAY_FINISH);
            handler.sendEmptyMessageDelayed(EZPlaybackConstants.MSG_REMOTEPLAYBACK_PLAY_FINISH, Math.max(0, endMillis - position()));
        }
    }

    private long position() {
        long pos = paused ? posMillis : posMillis + SystemClock.uptimeMillis() - anchorUptime;
        return Math.min(pos, endMillis);
    }

    public synchronized boolean seekPlayback(Calendar time) {
        if (mode != Mode.PLAYBACK || time == null) {
            return false;
        }
        long millis = time.getTimeInMillis();
        if (millis < beginMillis || millis > endMillis) {
            return false;
        }
        playFrom(millis);
        return true;
    }

    public synchronized boolean pausePlayback() {
        if (mode != Mode.PLAYBACK || paused) {
            return false;
        }
        posMillis = position();
        paused = true;
        if (handler != null) {
            handler.removeMessages(EZPlaybackConstants.MSG_REMOTEPLAYBACK_PLAY_FINISH);
        }
        return true;
    }

    public synchronized boolean resumePlayback() {
        if (mode != Mode.PLAYBACK || !paused) {
            return false;
        }
        anchorUptime = SystemClock.uptimeMillis();
        paused = false;
        scheduleFinish();
        return true;
    }

    public synchronized boolean stopPlayback() {
        if (mode != Mode.PLAYBACK) {
            return false;
        }
        if (handler != null) {
            handler.removeMessages(EZPlaybackConstants.MSG_REMOTEPLAYBACK_PLAY_FINISH);
        }
        stop();
        return true;
    }

    private void stop() {
        stopLocalRecord();
        mode = Mode.NONE;
        soundOn = false;
    }

    /** The time shown on the stream: now for live, the playback position for playback; null with no stream. */
    public synchronized Calendar getOSDTime() {
        switch (mode) {
            case LIVE:
                return Calendar.getInstance();
            case PLAYBACK:
                return EZOpenSDK.calendar(position());
            default:
                return null;
        }
    }

    public synchronized boolean openSound() {
        if (mode == Mode.NONE) {
            return false;
        }
        soundOn = true;
        return true;
    }

    public synchronized boolean closeSound() {
        if (mode == Mode.NONE) {
            return false;
        }
        soundOn = false;
        return true;
    }

    /** Starts writing the stream to the file; false with no stream, while recording, or if the file can't be made. */
    public synchronized boolean startLocalRecordWithFile(String path) {
        if (mode == Mode.NONE || recordWriter != null || TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            File file = new File(path);
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            recordWriter = new FileWriter(file);
            recordWriter.write("device=" + deviceSerial + " camera=" + cameraNo + " size=" + frameSize[0] + "x"
                    + frameSize[1] + " sound=" + soundOn + "\nfrom=" + getOSDTime().getTimeInMillis() + "\n");
            return true;
        } catch (IOException e) {
            recordWriter = null;
            return false;
        }
    }

    public synchronized boolean stopLocalRecord() {
        if (recordWriter == null) {
            return false;
        }
        try {
            Calendar osd = getOSDTime();
            recordWriter.write("to=" + (osd == null ? System.currentTimeMillis() : osd.getTimeInMillis()) + "\n");
            recordWriter.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            recordWriter = null;
        }
    }

    /** Writes the current frame as a JPEG; 0 on success, else an error code. */
    public synchronized int capturePicture(String path) {
        if (mode == Mode.NONE) {
            return -1;
        }
        Bitmap frame = Bitmap.createBitmap(frameSize[0], frameSize[1], Bitmap.Config.ARGB_8888);
        frame.eraseColor(mode == Mode.LIVE ? Color.DKGRAY : Color.GRAY);
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return -2;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return frame.compress(Bitmap.CompressFormat.JPEG, 90, out) ? 0 : -2;
        } catch (IOException e) {
            return -2;
        } finally {
            frame.recycle();
        }
    }

    public synchronized void release() {
        if (mode == Mode.PLAYBACK) {
            stopPlayback();
        }
        stop();
        released = true;
        handler = null;
        surfaceHolder = null;
        sdk.removePlayer(this);
    }

    private static ErrorInfo errorInfo(BaseException e) {
        return new ErrorInfo(e.getErrorCode(), EZOpenSDK.TAG, e.getMessage(), "set the access token and the device serial");
    }
}
