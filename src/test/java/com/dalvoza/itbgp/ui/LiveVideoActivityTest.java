/*
 * Robolectric tests for LiveVideoActivity, with a fresh AppServer for each test. setUp points
 * EasyHttp at the server, makes RxJava's io scheduler run work on the calling thread, and builds
 * the activity from bridgeIntent. play() attaches a SurfaceTexture to the player's TextureView and
 * idles 300 ms; playing() treats keepScreenOn on that view as the sign that video is playing and
 * then reads BaseVideoActivity's private rtspUrl. The tests cover stream switching, the
 * missing-info toast, PTZ requests seen by the server, snapshot and recording files, the sound
 * toggle and full screen. tearDown resets the RxJava plugins and stops the server.
 */
package com.dalvoza.itbgp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvoza.itbgp.R;
import com.dalvoza.itbgp.base.BaseVideoActivity;
import com.dalvoza.itbgp.bean.CameraInfoBean;
import com.dalvoza.itbgp.server.AppServer;
import com.dalvoza.itbgp.util.GsonProvider;
import com.zhouyou.http.EasyHttp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class LiveVideoActivityTest {

    private AppServer server;
    private ActivityController<LiveVideoActivity> controller;
    private LiveVideoActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start(0);
        EasyHttp.setBaseUrl(server.baseUrl());
        // With trampoline, io work runs on the subscribing thread, so requests finish during
        // looper idles; RxJavaPlugins.reset in tearDown undoes this.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        controller = Robolectric.buildActivity(LiveVideoActivity.class, bridgeIntent()).setup();
        activity = controller.get();
    }

    /** As the bridge's hkVideo {type:0, url, vedioMsg} starts the screen. */
    static Intent bridgeIntent() {
        Bundle bundle = new Bundle();
        // cameraInfo is a CameraInfoBean parsed with Gson and put in as Serializable; one test
        // removes this extra to cover its absence.
        bundle.putSerializable("cameraInfo", GsonProvider.getGson().fromJson(
                "{\"cameraIndexCode\":\"cam1\",\"cameraName\":\"Gate\"}", CameraInfoBean.class));
        bundle.putString("videoUrl", "rtsp://127.0.0.1:554/openUrl/cam1");
        return new Intent(RuntimeEnvironment.getApplication(), LiveVideoActivity.class).putExtras(bundle);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        server.stop();
    }

    private void play() {
        // Playback only starts once the texture is attached, and the 300 ms idle runs delayed
        // looper work queued in that time.
        activity.videoPlayerView.getTextureView().setSurfaceTexture(new SurfaceTexture(false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** A click through the ButterKnife binding; its debounce lets the next click through after an idle. */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work that AndPermission checks on a background thread. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Checks every 20 ms for up to 10 s and fails with "timed out" after that.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** ToastUtils shows its text in a view of its own. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Gives null when no toast has been shown.
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    private static String playing(LiveVideoActivity activity) throws Exception {
        // rtspUrl is private to BaseVideoActivity, so it is read by reflection.
        Field rtspUrl = BaseVideoActivity.class.getDeclaredField("rtspUrl");
        rtspUrl.setAccessible(true);
        // Gives null while the view is not kept on, which is how "not playing" is told apart from
        // a stale URL.
        return activity.videoPlayerView.getTextureView().getKeepScreenOn() ? (String) rtspUrl.get(activity) : null;
    }

    @Test
    public void livePlaysThenStreamSwitchPlaysTheStreamTheServerGives() throws Exception {
        play();
        assertEquals("rtsp://127.0.0.1:554/openUrl/cam1", playing(activity));
        assertEquals("Gate", activity.tvCameraName.getText().toString());
        // The sub stream is the starting label; after the main stream is chosen, the label changes
        // and the URL gains ?streamType=0.
        assertEquals("子码流", activity.tvCodeStream.getText().toString());

        click(activity.tvCodeStream);
        // The stream menu is a PopupWindow, found as the latest popup shown in the application.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(menu.getContentView().findViewById(R.id.tv_main_stream));

        assertFalse(menu.isShowing());
        assertEquals("主码流", activity.tvCodeStream.getText().toString());
        assertEquals("rtsp://127.0.0.1:554/openUrl/cam1?streamType=0", playing(activity));
    }

    @Test
    public void withoutCameraInfoTheStreamMenuSaysSo() {
        Intent intent = bridgeIntent();
        intent.removeExtra("cameraInfo");
        LiveVideoActivity noInfo = Robolectric.buildActivity(LiveVideoActivity.class, intent).setup().get();
        click(noInfo.tvCodeStream);
        // Without cameraInfo, the menu click shows a toast and the stream label stays unchanged.
        assertEquals("视频信息异常", toast());
        assertEquals("子码流", noInfo.tvCodeStream.getText().toString());
    }

    @Test
    public void ptzPressAndReleaseSendStartThenStop() {
        // Touch events at time 0 and position (0, 0); the same down event is reused for each
        // button.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        // Before the video plays a press sends nothing.
        activity.upBtn.dispatchTouchEvent(down);
        activity.upBtn.dispatchTouchEvent(up);
        play();
        activity.ivPlus.dispatchTouchEvent(down);
        activity.ivPlus.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
        // A parent that takes over the gesture cancels it: that ends the command too.
        activity.ivSub.dispatchTouchEvent(down);
        activity.ivSub.dispatchTouchEvent(cancel);
        shadowOf(Looper.getMainLooper()).idle();

        // Only the ivPlus and ivSub gestures send anything, giving four requests: ZOOM_IN start
        // (action 0, speed 30), ZOOM_IN stop (action 1), then ZOOM_OUT start and its stop, which
        // the cancel triggers.
        List<String> ptz = server.requests().stream().filter(r -> r.contains("cameraControlling")).collect(Collectors.toList());
        assertEquals(4, ptz.size());
        assertTrue(ptz.get(0), ptz.get(0).contains("cameraIndexCode=cam1&action=0&command=ZOOM_IN&speed=30"));
        assertTrue(ptz.get(1), ptz.get(1).contains("action=1&command=ZOOM_IN"));
        assertTrue(ptz.get(3), ptz.get(3).contains("action=1&command=ZOOM_OUT"));
    }

    @Test
    public void snapshotAndRecordingWriteFilesAndShowTheirPaths() throws Exception {
        // Storage and audio permissions are granted up front, so the background permission check
        // passes; a capture before play() only shows a toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        click(activity.findViewById(R.id.iv_capture));
        assertEquals("没有视频在播放", toast());
        play();

        click(activity.findViewById(R.id.iv_capture));
        waitUntil(() -> toast().startsWith("抓拍"));
        String capture = toast();
        assertTrue(capture, capture.startsWith("抓拍成功，路径 : "));
        // The path follows the fixed prefix in the toast, and the file it names must not be empty.
        assertTrue(new File(capture.substring("抓拍成功，路径 : ".length())).length() > 0);

        click(activity.ivRecord);
        waitUntil(() -> toast().startsWith("开始录像"));
        String record = toast();
        assertTrue(record, record.startsWith("开始录像 "));
        // recordLl is visible while recording and gone again once recording ends.
        assertEquals(View.VISIBLE, activity.recordLl.getVisibility());
        click(activity.ivRecord);
        waitUntil(() -> toast().equals("录制结束"));
        assertEquals(View.GONE, activity.recordLl.getVisibility());
        assertTrue(new File(record.substring("开始录像 ".length())).length() > 0);
    }

    @Test
    public void soundTogglesAndFullScreenRotatesAndComesBack() {
        play();
        click(activity.ivVoice);
        // Each click swaps the voice icon between the two drawables.
        assertEquals(R.mipmap.qiq_ic_voice, shadowOf(activity.ivVoice.getDrawable()).getCreatedFromResId());
        click(activity.ivVoice);
        assertEquals(R.mipmap.qiq_ic_mic, shadowOf(activity.ivVoice.getDrawable()).getCreatedFromResId());

        click(activity.findViewById(R.id.btn_fullscreen));
        // Full screen only requests landscape, so the test delivers the configuration change
        // itself, and the title bar then hides.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        controller.configurationChange(orientation(Configuration.ORIENTATION_LANDSCAPE));
        assertEquals(View.GONE, activity.mTitleBar.getVisibility());

        // Back while in full screen returns to portrait instead of finishing the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        controller.configurationChange(orientation(Configuration.ORIENTATION_PORTRAIT));
        assertEquals(View.VISIBLE, activity.mTitleBar.getVisibility());
    }

    private Configuration orientation(int orientation) {
        // Copies the current configuration, so that only the orientation differs.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = orientation;
        return config;
    }
}
