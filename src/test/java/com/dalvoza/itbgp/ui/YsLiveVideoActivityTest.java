/*
 * Exercises the EZ live view, its playback list and its playback screen, with EZOpenSDK set up the
 * way the app sets it up and with the 12:30 zone. Every RxJava scheduler that could hop threads,
 * and AsyncTask's executor, run in line, so after a click one main-looper idle settles the screen.
 * Each activity built through start() is recorded, and tearDown pauses, stops and destroys it.
 * Snapshots and recordings are read back from the app's external files folders.
 */
package com.dalvoza.itbgp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvoza.itbgp.R;
import com.dalvoza.itbgp.widget.player.YsVideoPlayerView;
import com.videogo.openapi.EZOpenSDK;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** The EZ camera screens, started as WebJsBridge starts them for hkVideo {type:1}. */
@RunWith(RobolectricTestRunner.class)
public class YsLiveVideoActivityTest {

    /**
     * The device serial passed to every screen.
     */
    private static final String SERIAL = "E12345678";
    private Application app;
    private TimeZone timeZone;
    /**
     * Each test's screens are kept here so tearDown can take them down after that test's
     * assertions.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted in advance, so the screens' permission checks pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Blocking SDK calls run in line, and AndPermission's check too, so each step ends on the main looper.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setSingleSchedulerHandler(s -> Schedulers.trampoline());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // What MainActivity.initHikVideo and applyAccessToken do before the page can call hkVideo.
        EZOpenSDK.showSDKLog(false);
        EZOpenSDK.enableP2P(false);
        EZOpenSDK.initLib(app, "");
        // missingTokenFailsAndTapRetries clears this token and later sets it back.
        EZOpenSDK.getInstance().setAccessToken("at.test-token");
        // A zone where it is now 12:30, so no day or hour boundary falls within a test.
        timeZone = TimeZone.getDefault();
        PlayBackListActivityTest.noonZone();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            // Reverses the lifecycle that setup took each activity through, down to destroy.
            controller.pause().stop().destroy();
        }
        RxJavaPlugins.reset();
        TimeZone.setDefault(timeZone);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume before the idle.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        idle();
        return controller;
    }

    /** As WebJsBridge.openVideoPage starts it. */
    private ActivityController<YsLiveVideoActivity> startLive(String videoLevel) {
        Bundle bundle = new Bundle();
        bundle.putString("cameraName", "东门");
        bundle.putString("channelNo", "1");
        bundle.putString("devSerialNum", SERIAL);
        bundle.putString("videoLevel", videoLevel);
        return start(YsLiveVideoActivity.class, new Intent(app, YsLiveVideoActivity.class).putExtras(bundle));
    }

    private static boolean livePlaying(Activity activity) {
        // Both conditions are needed: a failure shows the retry text.
        return activity.findViewById(R.id.playerView).getKeepScreenOn()
                && activity.findViewById(R.id.retryText).getVisibility() == View.GONE;
    }

    private File[] files(String type) {
        File[] files = app.getExternalFilesDir(type).listFiles();
        // An empty array stands for a folder that could not be listed, so callers can always check
        // length.
        return files == null ? new File[0] : files;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** The latest toast's text, also for ToastUtils, which shows its text in a view of its own. */
    private static String toast() {
        String text = ShadowToast.getTextOfLatestToast();
        if (text == null && ShadowToast.getLatestToast() != null) {
            text = ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
        }
        return text;
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down and event time are both now, at (10, 10) inside the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    @Test
    public void livePlaysAndStreamMenuSetsLevel() throws Exception {
        // Video level "0" gives the first stream label checked below.
        YsLiveVideoActivity live = startLive("0").get();
        assertTrue(livePlaying(live));
        TextView stream = live.findViewById(R.id.device_operation_yslive_choose_code_stream);
        assertEquals("子码流", stream.getText().toString());

        click(live, R.id.device_operation_yslive_choose_code_stream);
        // The stream menu is a popup window, so the HD entry is clicked in its content view.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_define_HD).performClick();
        idle();
        assertEquals("主码流", stream.getText().toString());
        assertTrue(livePlaying(live));

        // The stream now comes at the HD level: a recording says its frame size.
        click(live, R.id.device_operation_yslive_record);
        // The first click starts recording and the second stops it, leaving exactly one file in
        // Movies.
        click(live, R.id.device_operation_yslive_record);
        File[] records = files(Environment.DIRECTORY_MOVIES);
        assertEquals(1, records.length);
        assertTrue(read(records[0]), read(records[0]).contains("size=1280x720"));
    }

    @Test
    public void missingTokenFailsAndTapRetries() {
        // Clearing the token before the screen starts makes the preview fail, and the retry text
        // ends with the SDK's error code.
        EZOpenSDK.getInstance().setAccessToken(null);
        YsLiveVideoActivity live = startLive("2").get();
        TextView retry = live.findViewById(R.id.retryText);
        assertEquals("预览失败，点击重试 " + EZOpenSDK.ERROR_ACCESS_TOKEN, retry.getText().toString());
        assertFalse(livePlaying(live));

        EZOpenSDK.getInstance().setAccessToken("at.test-token");
        // With the token back, tapping retry starts the preview again.
        retry.performClick();
        idle();
        assertTrue(livePlaying(live));
    }

    @Test
    public void ptzPressAndReleaseReachSdkAndFailureShowsPinnedString() {
        YsLiveVideoActivity live = startLive("0").get();
        View up = live.findViewById(R.id.device_operation_yslive_up_btn);
        View left = live.findViewById(R.id.device_operation_yslive_left_btn);

        touch(up, MotionEvent.ACTION_DOWN);
        // Left is pressed while up is still held.
        touch(left, MotionEvent.ACTION_DOWN);
        idle();
        // The camera is still turning up, so it refuses left: message 124 with the code, string 2131755212.
        assertEquals("云台操作失败 (" + EZOpenSDK.ERROR_PTZ_BUSY + ")", toast());
        touch(left, MotionEvent.ACTION_UP);
        touch(up, MotionEvent.ACTION_UP);
        idle();

        // After both releases, a lone left press and release must show no new toast. The count is
        // compared because the latest text is still the earlier failure.
        int shown = ShadowToast.shownToastCount();
        touch(left, MotionEvent.ACTION_DOWN);
        touch(left, MotionEvent.ACTION_UP);
        idle();
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void snapshotRecordingSoundAndFullScreen() throws Exception {
        ActivityController<YsLiveVideoActivity> controller = startLive("2");
        YsLiveVideoActivity live = controller.get();

        click(live, R.id.device_operation_yslive_capture);
        File[] pictures = files(Environment.DIRECTORY_PICTURES);
        // One capture leaves one non-empty picture.
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].length() > 0);

        click(live, R.id.device_operation_yslive_record);
        assertEquals(View.VISIBLE, live.findViewById(R.id.device_operation_yslive_voice_record_ll).getVisibility());
        click(live, R.id.device_operation_yslive_record);
        assertEquals(View.GONE, live.findViewById(R.id.device_operation_yslive_voice_record_ll).getVisibility());
        String record = read(files(Environment.DIRECTORY_MOVIES)[0]);
        // The message argument shows the file's content if the check fails.
        assertTrue(record, record.contains("from=") && record.contains("to="));

        ImageView voice = live.findViewById(R.id.device_operation_yslive_voice);
        click(live, R.id.device_operation_yslive_voice);
        // Each tap swaps the voice icon between open and closed.
        assertEquals(R.mipmap.ic_live_voice_open, shadowOf(voice.getDrawable()).getCreatedFromResId());
        click(live, R.id.device_operation_yslive_voice);
        assertEquals(R.mipmap.ic_live_voice_close, shadowOf(voice.getDrawable()).getCreatedFromResId());

        // A tap on the picture hides the controls, the next shows them.
        View player = live.findViewById(R.id.device_operation_yslive_player);
        View bar = live.findViewById(R.id.bottomBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // A down followed by an up counts as one tap on the picture.
        touch(player, MotionEvent.ACTION_DOWN);
        touch(player, MotionEvent.ACTION_UP);
        idle();
        assertEquals(View.GONE, bar.getVisibility());
        touch(player, MotionEvent.ACTION_DOWN);
        touch(player, MotionEvent.ACTION_UP);
        idle();
        assertEquals(View.VISIBLE, bar.getVisibility());

        click(live, R.id.fullscreenButton);
        // Robolectric does not rotate by itself, so a landscape configuration is pushed through
        // configurationChange, which hides the title bar.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
        Configuration landscape = new Configuration(live.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertEquals(View.GONE, live.findViewById(R.id.ll_title_bar).getVisibility());
        // In landscape, back returns to portrait instead of finishing.
        live.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
        assertFalse(live.isFinishing());
    }

    /** Sets a date and time on the picker that the label opens. */
    private static void pick(Activity activity, int labelId, Calendar time) {
        click(activity, labelId);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        // The pickers are found by type anywhere in the dialog tree, not by position.
        DatePicker date = find(root, DatePicker.class);
        TimePicker clock = find(root, TimePicker.class);
        date.updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        clock.setHour(time.get(Calendar.HOUR_OF_DAY));
        clock.setMinute(time.get(Calendar.MINUTE));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth first, returning the first match and null when none is found.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Calendar day(int daysAgo, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Only the day, hour and minute change, so seconds and milliseconds keep the current
        // values.
        calendar.add(Calendar.DAY_OF_MONTH, -daysAgo);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar;
    }

    private void searchRefused(Activity list, Calendar start, Calendar end, String reason) {
        pick(list, R.id.start_time_tv, start);
        pick(list, R.id.end_time_tv, end);
        click(list, R.id.search_tv);
        // Each refusal must leave its reason as the latest toast.
        assertEquals(reason, toast());
    }

    /** Replay -> list (today so far, then a checked range) -> the first file played back. */
    private ActivityController<YsPlayBackListActivity> openList() {
        YsLiveVideoActivity live = startLive("0").get();
        // The replay button starts the list, and the recorded intent is checked and then built.
        click(live, R.id.device_operation_yslive_replay);
        Intent next = shadowOf(live).getNextStartedActivity();
        assertEquals(YsPlayBackListActivity.class.getName(), next.getComponent().getClassName());
        return start(YsPlayBackListActivity.class, next);
    }

    @Test
    public void replayListsFilesAndRangeChecksRefuseBadRanges() {
        YsPlayBackListActivity list = openList().get();
        RecyclerView files = list.findViewById(R.id.segment_rv);
        // From midnight to now: one file for each hour begun.
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1, files.getAdapter().getItemCount());

        // An end of 23:59 today lies after the current 12:30.
        searchRefused(list, day(0, 0, 0), day(0, 23, 59), "查询时间不能晚于当前时间");
        // From midnight three days back to midnight today is exactly 72 hours, and that span is
        // refused.
        searchRefused(list, day(3, 0, 0), day(0, 0, 0), "查询时间范围不能超过3天");
        // A start of 00:01 is later than the 00:00 end.
        searchRefused(list, day(0, 0, 1), day(0, 0, 0), "开始时间需小于结束时间");
    }

    @Test
    public void tapPlaysBackWithSeekPauseAndResume() {
        YsPlayBackListActivity list = openList().get();
        pick(list, R.id.start_time_tv, day(1, 10, 0));
        // Yesterday 10:00 to 13:30 is 3.5 hours, which gives 4 files.
        pick(list, R.id.end_time_tv, day(1, 13, 30));
        click(list, R.id.search_tv);
        RecyclerView files = list.findViewById(R.id.segment_rv);
        assertEquals(4, files.getAdapter().getItemCount());
        files.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        // Compared in whole minutes, because day() keeps the current seconds.
        assertEquals(day(1, 10, 0).getTimeInMillis() / 60000, next.getLongExtra("beginTime", 0) / 60000);

        YsPlayBackVideoActivity playback = start(YsPlayBackVideoActivity.class, next).get();
        YsVideoPlayerView view = playback.findViewById(R.id.ys_video_player_view);
        SeekBar bar = view.findViewById(R.id.seek_bar);
        // The file lasts an hour, so the bar's maximum is 3600 seconds.
        assertEquals(3600, bar.getMax());

        // A drag to the right over the picture: ten scroll steps of 1% (36 s) each, seek on release.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20 + i * 20, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 220, 100, 0));
        idleFor(Duration.ofMillis(500));
        // Ten steps of 36 seconds each give 360.
        assertEquals(360, bar.getProgress());

        click(playback, R.id.img_play_pause);
        // 60 paused seconds do not count; after resuming, 1.2 seconds moves the bar by one, to
        // 361.
        idleFor(Duration.ofSeconds(60));
        click(playback, R.id.img_play_pause);
        idleFor(Duration.ofMillis(1200));
        assertEquals(361, bar.getProgress());

        // An hour of looper time runs past the end of the file.
        idleFor(Duration.ofHours(1));
        assertEquals("播放完成，是否重播", ((TextView) playback.findViewById(R.id.tv_retry)).getText().toString());
    }

    @Test
    public void playbackRecordIsRefusedWhileNothingPlays() {
        // Without a token nothing plays, so recording is refused and no file appears in Movies.
        EZOpenSDK.getInstance().setAccessToken(null);
        Intent intent = new Intent(app, YsPlayBackVideoActivity.class)
                .putExtra("cameraName", "东门").putExtra("channelNo", "1").putExtra("devSerialNum", SERIAL)
                .putExtra("beginTime", day(1, 10, 0).getTimeInMillis()).putExtra("endTime", day(1, 11, 0).getTimeInMillis());
        YsPlayBackVideoActivity playback = start(YsPlayBackVideoActivity.class, intent).get();
        click(playback, R.id.iv_record);
        assertEquals("没有视频在播放", toast());
        assertEquals(0, files(Environment.DIRECTORY_MOVIES).length);
    }
}
