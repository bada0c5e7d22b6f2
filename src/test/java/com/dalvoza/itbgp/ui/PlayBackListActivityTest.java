/*
 * Tests the playback segment list against a local AppServer. setUp points EasyHttp at the server,
 * makes RxJava's io scheduler run in line, and shifts the default zone so the local time is 12:30.
 * It then opens the list with the intent that the live screen's playback button starts. The
 * helpers pick dates through the list's picker dialog, count playback-URL requests, and tap the
 * first row; noonZone, fromLive and tapFirstSegment are also used by the video and EZ tests.
 * tearDown restores the zone and the RxJava hooks and stops the server.
 */
package com.dalvoza.itbgp.ui;

import static com.dalvoza.itbgp.ui.LiveVideoActivityTest.click;
import static com.dalvoza.itbgp.ui.LiveVideoActivityTest.toast;
import static com.dalvoza.itbgp.ui.LiveVideoActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalvoza.itbgp.R;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.TimeZone;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class PlayBackListActivityTest {

    private AppServer server;
    private TimeZone timeZone;
    private PlayBackListActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which baseUrl reports.
        server = AppServer.start(0);
        EasyHttp.setBaseUrl(server.baseUrl());
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Saved because noonZone replaces the JVM-wide default, which tearDown must put back.
        timeZone = TimeZone.getDefault();
        noonZone();
        activity = Robolectric.buildActivity(PlayBackListActivity.class, fromLive()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
        RxJavaPlugins.reset();
        server.stop();
    }

    /** A zone where it is now 12:30, so that today has hours before and after now and no hour turns within a test. */
    static void noonZone() {
        LocalTime utc = LocalTime.now(ZoneOffset.UTC);
        // Worked case: at 03:10 UTC, 750 - 190 = 560 minutes, an offset of +09:20; at 20:00 UTC,
        // 750 - 1200 = -450, an offset of -07:30. The range runs from -689 to +750 minutes, well
        // inside ZoneOffset's 18 hour limit.
        int minutes = 12 * 60 + 30 - utc.getHour() * 60 - utc.getMinute();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(minutes * 60)));
    }

    /** The intent the live screen's playback button starts. */
    static Intent fromLive() {
        LiveVideoActivity live = Robolectric.buildActivity(LiveVideoActivity.class, LiveVideoActivityTest.bridgeIntent()).setup().get();
        click(live.findViewById(R.id.iv_playback));
        // The intent is only recorded by the shadow, so the caller decides what to build from it.
        return shadowOf(live).getNextStartedActivity();
    }

    /** Taps the first segment listed; returns the intent it starts. */
    static Intent tapFirstSegment(PlayBackListActivity activity) {
        // Robolectric lays nothing out, so the list is measured and laid out at 1080x1920 to
        // create view holders; without this, findViewHolderForAdapterPosition returns null.
        activity.segmentRv.measure(0, 0);
        activity.segmentRv.layout(0, 0, 1080, 1920);
        click(activity.segmentRv.findViewHolderForAdapterPosition(0).itemView);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Picks a day relative to today and a time through the label's picker. */
    private void pick(TextView label, int dayOffset, int hour, int minute) {
        click(label);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The picker view is a group holding a DatePicker first and a TimePicker second, as the
        // casts below assume.
        ViewGroup pickers = (ViewGroup) shadowOf(dialog).getView();
        Calendar day = Calendar.getInstance();
        // A negative offset goes back in days, and Calendar carries over month and year
        // boundaries.
        day.add(Calendar.DAY_OF_MONTH, dayOffset);
        ((DatePicker) pickers.getChildAt(0)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) pickers.getChildAt(1)).setHour(hour);
        ((TimePicker) pickers.getChildAt(1)).setMinute(minute);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private long playbackRequests() {
        // Matches by substring in each request the server recorded.
        return server.requests().stream().filter(r -> r.contains("getCameraInfoPlaybackUrl")).count();
    }

    @Test
    public void rangeChecksRefuseFutureReversedAndLongRanges() {
        // Opening the screen made one request, and the count is checked again at the end so that
        // no refused search reaches the server.
        assertEquals(1, playbackRequests());
        pick(activity.startTimeTv, 0, 10, 0);
        // An end of 23:00 today lies after the current 12:30.
        pick(activity.endTimeTv, 0, 23, 0);
        click(activity.searchTv);
        assertEquals("查询时间不能晚于当前时间", toast());

        // An end of 09:00 is earlier than the 10:00 start.
        pick(activity.endTimeTv, 0, 9, 0);
        click(activity.searchTv);
        assertEquals("开始时间需小于结束时间", toast());

        // From 09:00 three days back to 09:00 today is exactly 72 hours, and that span is refused
        // too.
        pick(activity.startTimeTv, -3, 9, 0);
        click(activity.searchTv);
        assertEquals("查询时间范围不能超过3天", toast());
        assertEquals(1, playbackRequests());
    }

    @Test
    public void validRangeListsTheServersSegmentsAndATapPlaysOne() {
        // Opened at 12:xx, today from 00:00 holds 13 segments of an hour.
        assertEquals(13, activity.segmentRv.getAdapter().getItemCount());

        pick(activity.startTimeTv, -1, 10, 0);
        // Yesterday 10:00 to today 11:30 is 25.5 hours, which gives 26 hourly rows, the last one
        // for the final half hour.
        pick(activity.endTimeTv, 0, 11, 30);
        // The label holds the date and then the time on a new line.
        assertTrue(activity.endTimeTv.getText().toString().endsWith("\n11:30"));
        click(activity.searchTv);
        assertEquals(26, activity.segmentRv.getAdapter().getItemCount());

        Intent play = tapFirstSegment(activity);
        assertEquals(PlayBackVideoActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("videoUrl"), play.getStringExtra("videoUrl").startsWith("rtsp://127.0.0.1:554/openUrl/cam1/playback?"));
        // The first row covers yesterday from 10:00 to 11:00.
        assertTrue(play.getStringExtra("beginTime"), play.getStringExtra("beginTime").contains("T10:00:00.000"));
        assertTrue(play.getStringExtra("endTime"), play.getStringExtra("endTime").contains("T11:00:00.000"));
        assertEquals("cam1", ((com.dalvoza.itbgp.bean.CameraInfoBean) play.getSerializableExtra("cameraInfo")).getCameraIndexCode());
    }

    /** Waits until every row's thumbnail shows the snapshot colour that the server gives the camera. */
    private static void awaitThumbnails(PlayBackListActivity activity, String cameraIndexCode) throws InterruptedException {
        int expected = AppServer.captureColor(cameraIndexCode);
        waitUntil(() -> {
            // The list is laid out again on each poll, so rows get bound as images arrive.
            activity.segmentRv.measure(0, 0);
            activity.segmentRv.layout(0, 0, 1080, 1920);
            for (int i = 0; i < activity.segmentRv.getChildCount(); i++) {
                Drawable thumb = ((ImageView) activity.segmentRv.getChildAt(i).findViewById(R.id.ivThumb)).getDrawable();
                if (!(thumb instanceof BitmapDrawable)) {
                    // A row whose image has not loaded yet keeps the wait going.
                    return false;
                }
                Bitmap bitmap = ((BitmapDrawable) thumb).getBitmap();
                int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                // Shifts 0, 8 and 16 compare blue, green and red, each within 8 levels, and alpha
                // is ignored.
                for (int shift = 0; shift <= 16; shift += 8) {
                    if (Math.abs((pixel >> shift & 0xff) - (expected >> shift & 0xff)) > 8) {
                        return false;
                    }
                }
            }
            // An empty list never counts as done.
            return activity.segmentRv.getChildCount() > 0;
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachCamerasRowsShowThatCamerasSnapshot() throws Exception {
        awaitThumbnails(activity, "cam1");

        // The second camera is built from JSON holding only its index code and name.
        CameraInfoBean yard = GsonProvider.getGson().fromJson("{\"cameraIndexCode\":\"cam2\",\"cameraName\":\"Yard\"}", CameraInfoBean.class);
        PlayBackListActivity other = Robolectric.buildActivity(PlayBackListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayBackListActivity.class).putExtra("cameraInfo", yard)).setup().get();
        awaitThumbnails(other, "cam2");
        // This guards that the two checks above could actually tell the cameras apart.
        assertNotEquals(AppServer.captureColor("cam1"), AppServer.captureColor("cam2"));
    }
}
