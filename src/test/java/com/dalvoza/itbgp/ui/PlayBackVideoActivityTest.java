/*
 * Plays the first segment of today's playback list and checks seeking, pausing, the end-of-clip
 * replay and a replay that fails. setUp reuses PlayBackListActivityTest's helpers against a local
 * AppServer, with in-line io work and the 12:30 zone. It then attaches a SurfaceTexture to the
 * player's texture view before a 300 ms idle. Time passes only through idleFor on the paused main
 * looper, so every played time the tests check follows from the durations they advance.
 */
package com.dalvoza.itbgp.ui;

import static com.dalvoza.itbgp.ui.LiveVideoActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvoza.itbgp.R;
import com.dalvoza.itbgp.server.AppServer;
import com.sun.net.httpserver.HttpServer;
import com.zhouyou.http.EasyHttp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.TimeZone;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class PlayBackVideoActivityTest {

    private AppServer server;
    private TimeZone timeZone;
    private PlayBackVideoActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and EasyHttp follows baseUrl.
        server = AppServer.start(0);
        EasyHttp.setBaseUrl(server.baseUrl());
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        timeZone = TimeZone.getDefault();
        PlayBackListActivityTest.noonZone();
        // The first segment of today's list: 00:00 to 01:00.
        PlayBackListActivity list = Robolectric.buildActivity(PlayBackListActivity.class, PlayBackListActivityTest.fromLive()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity = Robolectric.buildActivity(PlayBackVideoActivity.class, PlayBackListActivityTest.tapFirstSegment(list)).setup().get();
        activity.videoPlayerView.getTextureView().setSurfaceTexture(new SurfaceTexture(false));
        idle(Duration.ofMillis(300));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
        RxJavaPlugins.reset();
        server.stop();
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private TextView view(int id) {
        return activity.findViewById(id);
    }

    private void seekTo(int second) {
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        seekBar.setProgress(second);
        // setProgress from code never goes through a touch, so the listener's onStopTrackingTouch
        // is called directly for the screen to react as it would to a finished drag.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void seekPauseAndResumeMoveThePlayedTime() {
        // Durations of an hour or more show hours; shorter times do not, as the 30:00 below shows.
        assertEquals("1:00:00", view(R.id.durationText).getText().toString());
        seekTo(1800);
        assertEquals("30:00", view(R.id.currentTimeText).getText().toString());
        // 2.2 seconds of looper time moves the shown time from 30:00 to 30:02, because whole
        // seconds are shown.
        idle(Duration.ofMillis(2200));
        assertEquals("30:02", view(R.id.currentTimeText).getText().toString());

        click(activity.findViewById(R.id.playPauseButton));
        assertEquals(R.drawable.ic_play, shadowOf(((ImageView) activity.findViewById(R.id.playPauseButton)).getDrawable()).getCreatedFromResId());
        // Five paused seconds plus 100 ms after resuming still leave 30:02, so paused time is not
        // counted.
        idle(Duration.ofSeconds(5));
        click(activity.findViewById(R.id.playPauseButton));
        idle(Duration.ofMillis(100));
        assertEquals("30:02", view(R.id.currentTimeText).getText().toString());
    }

    @Test
    public void theEndShowsReplayAndATapPlaysAgain() {
        // 3599 is one second before the end of the 3600 second clip, so two more seconds reach the
        // end.
        seekTo(3599);
        idle(Duration.ofSeconds(2));
        TextView retry = view(R.id.retryText);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals("播放完成，是否重播", retry.getText().toString());

        click(retry);
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals("00:00", view(R.id.currentTimeText).getText().toString());
    }

    @Test
    public void aReplayWhoseAnswerIsNoJsonShowsRetryAgain() throws Exception {
        seekTo(3599);
        idle(Duration.ofSeconds(2));
        // A server that answers the playback URL with a web page.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets a 200 status with an HTML body, which is not JSON.
        page.createContext("/", x -> {
            byte[] body = "<html>busy</html>".getBytes();
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        page.start();
        try {
            // The retry's request runs in line, so it has completed before the finally block stops
            // the page server.
            EasyHttp.setBaseUrl("http://127.0.0.1:" + page.getAddress().getPort() + "/");
            click(view(R.id.retryText));
        } finally {
            page.stop(0);
        }
        assertEquals(View.VISIBLE, view(R.id.retryText).getVisibility());
        assertEquals("取流发生异常，点击重试", view(R.id.retryText).getText().toString());
    }
}
