/*
 * Stand-in for the Hikvision player SDK's HikVideoPlayer (a device SDK, not served). There is no
 * camera to pull a stream from: a play call succeeds for an rtsp:// URL with a host once a surface
 * is set, and reports SUCCESS through the callback. The OSD clock starts at the wall clock (live)
 * or at the playback start and runs with SystemClock.elapsedRealtime, stopping while paused and
 * jumping on a seek. Recording writes a file at the given path naming the stream and its OSD span;
 * a snapshot writes a JPEG of one plain frame.
 */
package com.hikvision.open.hikvideoplayer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import hik.common.isms.hpsclient.AbsTime;

public class HikVideoPlayer {

    static final int ERROR_NO_SURFACE = 0x01;
    static final int ERROR_BAD_URL = 0x02;
    static final int ERROR_BAD_TIME = 0x03;
    static final int ERROR_NOT_PLAYING = 0x04;
    static final int ERROR_FILE = 0x05;

    private SurfaceTexture surfaceTexture;
    private String url;
    private boolean playing;
    private boolean playback;
    private boolean paused;
    private long osdBase;
    private long clockBase;
    private Writer recordWriter;
    private int lastError;

    HikVideoPlayer() {
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    public boolean startRealPlay(String url, HikVideoPlayerCallback callback) {
        if (!open(url)) {
            return false;
        }
        playback = false;
        startClock(System.currentTimeMillis());
        callback.onPlayerStatus(HikVideoPlayerCallback.Status.SUCCESS, 0);
        return true;
    }

    public boolean startPlayback(String url, AbsTime startTime, AbsTime endTime, HikVideoPlayerCallback callback) {
        if (startTime == null || endTime == null || toMillis(startTime) >= toMillis(endTime)) {
            lastError = ERROR_BAD_TIME;
            return false;
        }
        if (!open(url)) {
            return false;
        }
        playback = true;
        startClock(toMillis(startTime));
        callback.onPlayerStatus(HikVideoPlayerCallback.Status.SUCCESS, 0);
        return true;
    }

    public boolean seekAbsPlayback(AbsTime time, HikVideoPlayerCallback callback) {
        if (!playing || !playback || time == null) {
            lastError = ERROR_NOT_PLAYING;
            return false;
        }
        startClock(toMillis(time));
        callback.onPlayerStatus(HikVideoPlayerCallback.Status.SUCCESS, 0);
        return true;
    }

    public boolean pause() {
        if (!playing || paused) {
            lastError = ERROR_NOT_PLAYING;
            return false;
        }
        osdBase = getOSDTime();
        paused = true;
        return true;
    }

    public boolean resume() {
        if (!playing || !paused) {
            lastError = ERROR_NOT_PLAYING;
            return false;
        }
        startClock(osdBase);
        return true;
    }

    public boolean stopPlay() {
        stopRecord();
        playing = false;
        paused = false;
        return true;
    }

    /** OSD time of the frame shown, in epoch milliseconds; 0 while nothing plays. */
    public long getOSDTime() {
        if (!playing) {
            return 0L;
        }
        return paused ? osdBase : osdBase + SystemClock.elapsedRealtime() - clockBase;
    }

    public boolean enableSound(boolean enable) {
        if (!playing) {
            lastError = ERROR_NOT_PLAYING;
            return false;
        }
        return true;
    }

    public boolean startRecord(String path) {
        if (!playing || recordWriter != null) {
            lastError = ERROR_NOT_PLAYING;
            return false;
        }
        try {
            recordWriter = new OutputStreamWriter(new FileOutputStream(createFile(path)), StandardCharsets.UTF_8);
            recordWriter.write(url + "\nstart " + getOSDTime() + "\n");
            return true;
        } catch (IOException e) {
            lastError = ERROR_FILE;
            return false;
        }
    }

    public boolean stopRecord() {
        if (recordWriter == null) {
            return false;
        }
        try {
            recordWriter.write("end " + getOSDTime() + "\n");
            recordWriter.close();
            return true;
        } catch (IOException e) {
            lastError = ERROR_FILE;
            return false;
        } finally {
            recordWriter = null;
        }
    }

    public boolean capturePicture(String path) {
        if (!playing) {
            lastError = ERROR_NOT_PLAYING;
            return false;
        }
        Bitmap frame = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        try (OutputStream out = new FileOutputStream(createFile(path))) {
            return frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            lastError = ERROR_FILE;
            return false;
        } finally {
            frame.recycle();
        }
    }

    public int getLastError() {
        return lastError;
    }

    private boolean open(String url) {
        if (surfaceTexture == null) {
            lastError = ERROR_NO_SURFACE;
            return false;
        }
        try {
            URI uri = URI.create(url);
            if (!"rtsp".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null) {
                lastError = ERROR_BAD_URL;
                return false;
            }
        } catch (RuntimeException e) {
            lastError = ERROR_BAD_URL;
            return false;
        }
        stopPlay();
        this.url = url;
        playing = true;
        return true;
    }

    private void startClock(long osdTime) {
        osdBase = osdTime;
        clockBase = SystemClock.elapsedRealtime();
        paused = false;
    }

    private static File createFile(String path) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return file;
    }

    private static long toMillis(AbsTime time) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(time.getYear(), time.getMonth() - 1, time.getDay(), time.getHour(), time.getMinute(), time.getSecond());
        return calendar.getTimeInMillis();
    }
}
