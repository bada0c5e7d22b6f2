package com.dalvoza.itbgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalvoza.itbgp.clockIn.ClockInHost;
import com.dalvoza.itbgp.server.AppServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a new user does, with Robolectric as the Android host: the launcher activity that the
 * manifest names, with the app-server stand-in and the MQTT broker (Moquette) on loopback. It prints what
 * the screen shows: the privacy dialog of a first start, then, after "agree", the page in the WebView.
 * Run it with README's start command: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start(0);
        System.setProperty(ItbgpApplication.BASE_URL_PROPERTY, server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        ClockInHost broker = new ClockInHost().start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        say("app server " + server.baseUrl() + ", MQTT broker " + System.getProperty("itbgp.mqtt.url"));
        say("start " + launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        Dialog privacy = ShadowDialog.getLatestDialog();
        say("dialog: " + text(privacy, R.id.dialog_text_message));
        say("buttons: [" + text(privacy, R.id.button_negative) + "] [" + text(privacy, R.id.button_positive) + "]");
        say("tap [" + text(privacy, R.id.button_positive) + "]");
        privacy.findViewById(R.id.button_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        WebView page = (WebView) ((ViewGroup) activity.findViewById(R.id.web_container)).getChildAt(0);
        say("WebView shows " + shadowOf(page).getLastLoadedUrl()
                + ", JS bridge \"android\" = " + shadowOf(page).getJavascriptInterface("android").getClass().getSimpleName());
        say("app server was asked: " + server.requests());
        assertEquals("1", com.dalvoza.itbgp.util.SharedPrefs.getInstance(app).getString("is_agree_privacy"));
        broker.stop();
    }

    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        return view.getText().length() > 0 ? view.getText().toString() : String.valueOf(view.getHint());
    }

    private static void say(String line) {
        System.out.println("[app] " + line);
    }
}
