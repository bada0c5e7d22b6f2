/*
 * Sends real EasyHttp requests to the AppServer, which is started once for the class. Its base URL
 * goes into the system property that ItbgpApplication reads, set before any test's application is
 * created. The callback stores either the response string or the ApiException in answer, and await
 * sleeps and idles the main looper until one of them is set.
 */
package com.dalvoza.itbgp.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalvoza.itbgp.ItbgpApplication;
import com.dalvoza.itbgp.util.TimeFormatter;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** EasyHttp, with the base URL that ItbgpApplication takes from its setting, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppServerTest {

    private static AppServer server;
    /**
     * JUnit makes a new instance for each test, so this starts out null in every test.
     */
    private Object answer;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 asks for a free port, and baseUrl() then reports the address in use.
        server = AppServer.start(0);
        // Set in @BeforeClass, so it is in place before Robolectric creates the application for
        // each test.
        System.setProperty(ItbgpApplication.BASE_URL_PROPERTY, server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Cleared, so later test classes do not get this server's URL.
        System.clearProperty(ItbgpApplication.BASE_URL_PROPERTY);
    }

    @Test
    public void playbackAnswerListsSegmentsOfTheRequestedRange() throws Exception {
        Calendar begin = Calendar.getInstance();
        // The range runs 90 minutes from 14:00, and the expected answer splits it at the hour into
        // 14:00–15:00 and 15:00–15:30; the second entry therefore begins 3,600,000 ms after begin
        // and ends at end.
        begin.set(2024, Calendar.MAY, 6, 14, 0, 0);
        // Milliseconds are zeroed so that begin matches the times parsed back from the answer,
        // which compare as whole millisecond values.
        begin.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) begin.clone();
        end.add(Calendar.MINUTE, 90);
        EasyHttp.get("/itbgp/videoDev/getCameraInfoPlaybackUrl")
                .params("cameraIndexCode", "cam 1")
                .params("beginTime", TimeFormatter.formatForRequest(begin))
                .params("endTime", TimeFormatter.formatForRequest(end))
                .execute(callBack());
        // The answer nests JSON inside strings: the outer status is "1", its data is a string
        // holding code "0", and the inner data is another string holding the list.
        JSONObject outer = new JSONObject((String) await());
        assertEquals("1", outer.getString("status"));
        JSONObject data = new JSONObject(outer.getString("data"));
        assertEquals("0", data.getString("code"));
        JSONArray list = new JSONObject(data.getString("data")).getJSONArray("list");
        assertEquals(2, list.length());
        assertEquals(begin.getTimeInMillis(), TimeFormatter.toMillis(list.getJSONObject(0).getString("beginTime")));
        assertEquals(begin.getTimeInMillis() + 3600_000L, TimeFormatter.toMillis(list.getJSONObject(1).getString("beginTime")));
        assertEquals(end.getTimeInMillis(), TimeFormatter.toMillis(list.getJSONObject(1).getString("endTime")));
    }

    @Test
    public void failureStatusReachesOnError() throws Exception {
        EasyHttp.get("/itbgp/videoDev/noSuchCall").params("cameraIndexCode", "cam1").execute(callBack());
        // An unknown path reaches onError as an ApiException with code 404.
        assertEquals(404, ((ApiException) await()).getCode());
    }

    private SimpleCallBack<String> callBack() {
        return new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                answer = s;
            }

            @Override
            public void onError(ApiException e) {
                answer = e;
            }
        };
    }

    /** Runs the main looper until the callback has been called on it. */
    private Object await() throws InterruptedException {
        // Waits at most 1000 × 10 ms, about 10 s; on timeout it returns null, and the test's cast
        // or parsing then fails.
        for (int i = 0; i < 1000 && answer == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer;
    }
}
