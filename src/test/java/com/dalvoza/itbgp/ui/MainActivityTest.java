/*
 * Robolectric tests that launch MainActivity, call its WebView's JavaScript bridge the way the
 * page would, and check what comes back: the screens it starts, the dialogs it shows, the
 * preferences it writes and the resolveAction(...) replies it evaluates into the page. A local
 * AppServer is started once for the whole class, and its base URL is published as a system
 * property before any activity is built. A typical test launches the activity with or without
 * stored consent and grants permissions on the shadow application. It then sends an action through
 * commit(...), hands the started screen a result with receiveResult, and reads the reply with
 * reply(...). The bridge and the permission library answer on the main looper, so the helpers idle
 * that looper, and idleUntil polls it for up to ten seconds.
 */
package com.dalvoza.itbgp.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import android.app.AlertDialog;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;

import com.blankj.utilcode.util.SPUtils;
import com.dalvoza.common.bus.EventBus;
import com.dalvoza.itbgp.attendance.ClockInSettings;
import com.dalvoza.itbgp.base.PermissionConstants;
import com.dalvoza.itbgp.clockIn.ClockInHost;
import com.dalvoza.itbgp.clockIn.ClockInService;
import com.dalvoza.itbgp.clockIn.LocationTracker;
import com.dalvoza.itbgp.clockIn.bean.ClockInBlueTooth;
import com.dalvoza.itbgp.clockIn.mqtt.MqttTopics;
import com.dalvoza.itbgp.keepLive.KeepLiveFlags;
import com.dalvoza.itbgp.keepLive.PermissionActivity;
import com.dalvoza.itbgp.widget.ConfirmDialog;
import com.dalvoza.mqttlib.MQTTManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import com.dalvoza.itbgp.ItbgpApplication;
import com.dalvoza.itbgp.R;
import com.dalvoza.itbgp.common.WeakCache;
import com.dalvoza.itbgp.common.WebJsBridge;
import com.dalvoza.itbgp.server.AppServer;
import com.dalvoza.itbgp.util.SharedPrefs;
import com.dalvoza.itbgp.widget.CommonDialog;

import com.videogo.openapi.EZOpenSDK;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** The launcher screen and the page's bridge, driven as the page calls it; replies read from resolveAction(...). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private static AppServer server;
    /**
     * The Robolectric application: consent flags, tokens and granted permissions are all set on
     * it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch(). webView and bridge are set by findPage(), and both stay null while the
     * first-start privacy dialog keeps the page from loading.
     */
    private MainActivity activity;
    private WebView webView;
    private WebJsBridge bridge;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started with 0 as its port; the URL the tests actually use is read back from baseUrl()
        // rather than built from a fixed port.
        server = AppServer.start(0);
        // Published before any test builds MainActivity, so every launch in this class sees the
        // same server URL.
        System.setProperty(ItbgpApplication.BASE_URL_PROPERTY, server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Cleared so that test classes running later in the same JVM do not pick up this server's
        // URL.
        System.clearProperty(ItbgpApplication.BASE_URL_PROPERTY);
    }

    private void launch() {
        // setup() drives the activity through create, start and resume, so any consent dialog or
        // page load done in those callbacks has already happened on return.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Called right away so first-start tests can see that web_container is still empty.
        findPage();
    }

    /** The WebView in web_container, once the page is loaded, and the bridge it holds as "android". */
    private void findPage() {
        ViewGroup container = activity.findViewById(R.id.web_container);
        // The first child of web_container is taken as the page; an empty container gives null,
        // which the first-start test relies on.
        webView = container.getChildCount() > 0 ? (WebView) container.getChildAt(0) : null;
        // Reads back the object the activity registered under the JavaScript name "android"; it is
        // cast to WebJsBridge so tests can call its methods as the page would.
        bridge = webView == null ? null : (WebJsBridge) shadowOf(webView).getJavascriptInterface("android");
    }

    /** A later start: consent already given. */
    private void launchAgreed() {
        // Storing "1" under "is_agree_privacy" before launching makes the activity skip the
        // consent dialog and load the page directly, as laterStartGoesStraightToThePage checks.
        SharedPrefs.getInstance(app).putString("is_agree_privacy", "1");
        launch();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 10_000_000_000 ns is a ten-second limit, long enough for the server, MQTT and permission
        // threads to answer.
        long end = System.nanoTime() + 10_000_000_000L;
        boolean ok;
        // The assignment inside the condition keeps the last result, so a condition that turns
        // true on the final check before the deadline still passes. Each round runs the queued
        // main-looper tasks and then sleeps 10 ms so background threads can post more work.
        while (!(ok = done.getAsBoolean()) && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the calling test if the condition never held within the ten seconds.
        assertTrue(ok);
    }

    private void commit(String action, String data) {
        // Every call uses id "call-7" and userData {"from":"page"}, and reply(...) checks that
        // both come back unchanged.
        bridge.commitAction("call-7", action, data, "{\"from\":\"page\"}");
        // Runs the main-thread work the bridge posted, so a reply or a started screen is visible
        // as soon as this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The data of the last resolveAction(...) the WebView evaluated, after checking its id/action/userData. */
    private JSONObject reply(String action) throws Exception {
        // Idles first so a reply posted to the main thread has been evaluated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last evaluated script is kept, so each reply must be read before the next call
        // overwrites it.
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertNotNull("no reply", js);
        assertTrue(js, js.startsWith("resolveAction(") && js.endsWith(")"));
        // Strips "resolveAction(" and the final ")". For resolveAction({"id":"call-7",...}), only
        // the object literal inside is left to parse.
        JSONObject call = new JSONObject(js.substring("resolveAction(".length(), js.length() - 1));
        assertEquals("call-7", call.getString("id"));
        assertEquals(action, call.getString("action"));
        assertEquals("page", call.getJSONObject("userData").getString("from"));
        return call.getJSONObject("data");
    }

    /** Waits for the bridge (AndPermission answers on the main thread after its check) to start a screen. */
    private ShadowActivity.IntentForResult started(int requestCode) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        // A one-element array lets the lambda store the intent it pulls, because lambdas may only
        // capture effectively final locals.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // Polls because the screen is started only after the permission check answers on the main
        // looper. Each poll takes the entry off the shadow's queue, so the same start is never
        // seen twice.
        idleUntil(() -> (next[0] = shadow.getNextStartedActivityForResult()) != null);
        // The tests expect request code 1 for takePhoto, 2 for the gallery, 3 for QR scans, 5 for
        // faceCapture, 6 for the file chooser and 1000 for location settings.
        assertEquals(requestCode, next[0].requestCode);
        return next[0];
    }

    private Intent startedIntent() throws Exception {
        Intent[] next = new Intent[1];
        // Same polling as started(...), but for screens started without a request code.
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    // ---- start and consent ----

    @Test
    public void firstStartAgreeStoresConsentLoadsPageWithBridgeAndFetchesToken() throws Exception {
        launch();
        // Before consent the page is not loaded, so web_container is empty.
        assertNull(webView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommonDialog && dialog.isShowing());

        // Agreeing dismisses the dialog, stores "1", loads the page and registers the bridge; the
        // assertions below check each of these.
        dialog.findViewById(R.id.button_positive).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("1", SharedPrefs.getInstance(app).getString("is_agree_privacy"));
        findPage();
        assertEquals("http://app.example/qybapp", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(bridge);
        // Polls because the access token is fetched from the test server off the main thread; the
        // check only requires its "at." prefix.
        idleUntil(() -> SharedPrefs.getInstance(app).getString("key_access_token", "").startsWith("at."));
        // The stored token must also be the one held in EZOpenSDK's private accessToken field,
        // which is read through reflection.
        assertEquals(SharedPrefs.getInstance(app).getString("key_access_token"),
                ReflectionHelpers.getField(EZOpenSDK.getInstance(), "accessToken"));
    }

    @Test
    public void firstStartDisagreeShowsExitDialogAndPolicyLinkOpensAgreement() throws Exception {
        launch();
        CommonDialog privacy = (CommonDialog) ShadowDialog.getLatestDialog();
        Spanned message = (Spanned) ((TextView) privacy.findViewById(R.id.dialog_text_message)).getText();
        // The consent message must hold exactly one clickable span, six characters long.
        ClickableSpan[] links = message.getSpans(0, message.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals(6, message.getSpanEnd(links[0]) - message.getSpanStart(links[0]));
        // Clicking the span starts AgreementActivity, which is then built with that same intent.
        links[0].onClick(null);
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), agreement.getComponent().getClassName());
        AgreementActivity page = Robolectric.buildActivity(AgreementActivity.class, agreement).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // Clicking the first child of the agreement page's root view must finish that page.
        root.getChildAt(0).performClick();
        assertTrue(page.isFinishing());

        // Refusing stores "0" and opens a second dialog asking to exit, instead of closing the app
        // at once.
        privacy.findViewById(R.id.button_negative).performClick();
        assertEquals("0", SharedPrefs.getInstance(app).getString("is_agree_privacy"));
        CommonDialog exit = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit != privacy && exit.isShowing());
        // The exit dialog is recognised by an expected piece of text in its message.
        assertTrue(((TextView) exit.findViewById(R.id.dialog_text_message)).getText().toString().contains("\u9000\u51fa"));
        // A fixed pid lets the test check that confirming the exit kills the app's own process.
        ShadowProcess.setPid(4321);
        exit.findViewById(R.id.button_positive).performClick();
        // Confirming the exit must both kill the process and finish the activity.
        assertTrue(ShadowProcess.wasKilled(4321) && activity.isFinishing());
    }

    @Test
    public void laterStartGoesStraightToThePage() {
        launchAgreed();
        // With consent already stored, no dialog is shown at all.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("http://app.example/qybapp", shadowOf(webView).getLastLoadedUrl());
        assertEquals("2.6.4.0", bridge.getVersion());
        // The page's WebView must refuse to load mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Both URLs return true. A URL under the page's own base is loaded in the WebView, while a
        // URL on another host is handed to the system.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://app.example/qybapp/detail"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/page"));
        // The last loaded URL is still the detail page, which shows the other host's URL never
        // went into the WebView.
        assertEquals("http://app.example/qybapp/detail", shadowOf(webView).getLastLoadedUrl());
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://other.example/page", outside.getDataString());
    }

    // ---- photos and scans ----

    private void grantCameraAndStorage() {
        // Granting these on the shadow application lets the permission check pass without starting
        // its permission screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void takePhotoTypesStartTheirScreenAndReplyWithEachStatus() throws Exception {
        launchAgreed();
        grantCameraAndStorage();
        // These arrays are read together by type - 1. Type 1 opens FaceCaptureActivity and, with
        // an image and RESULT_OK, replies 10000 with imageData. Type 2 gets an empty image and
        // replies 20000. Type 3 gets result code 2 and replies 10002. Type 4 is cancelled and
        // replies 10001.
        Class<?>[] screens = {FaceCaptureActivity.class, CameraActivity.class, CameraActivity.class, FaceCaptureActivity.class};
        String[] images = {"aGVsbG8=", "", null, null};
        int[] results = {Activity.RESULT_OK, Activity.RESULT_OK, 2, Activity.RESULT_CANCELED};
        int[] statuses = {10000, 20000, 10002, 10001};
        for (int type = 1; type <= 4; type++) {
            commit("takePhoto", "{\"type\":" + type + "}");
            ShadowActivity.IntentForResult screen = started(1);
            assertEquals(screens[type - 1].getName(), screen.intent.getComponent().getClassName());
            // The image is put in WeakCache before the result arrives, because the activity reads
            // it from the cache and not from the returned intent.
            WeakCache.getInstance().put(WeakCache.KEY_BASE64_DATA, images[type - 1]);
            shadowOf(activity).receiveResult(screen.intent, results[type - 1],
                    results[type - 1] == Activity.RESULT_OK ? new Intent() : null);
            JSONObject data = reply("takePhoto");
            assertEquals(statuses[type - 1], data.getInt("status"));
            if (type == 1) {
                assertEquals("aGVsbG8=", data.getString("imageData"));
            }
        }
    }

    @Test
    public void faceCaptureStartsTakePictureAndRepliesWithImage() throws Exception {
        launchAgreed();
        grantCameraAndStorage();
        commit("faceCapture", "{}");
        ShadowActivity.IntentForResult screen = started(5);
        assertEquals(TakePictureActivity.class.getName(), screen.intent.getComponent().getClassName());
        // The capture screen's image and time are left in WeakCache, and the reply copies them
        // into imageData and createTime.
        WeakCache.getInstance().put(WeakCache.KEY_BASE64_DATA, "ZmFjZQ==");
        WeakCache.getInstance().put(WeakCache.KEY_TIMESTAMP, 1700000000000L);
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent());
        JSONObject data = reply("faceCapture");
        assertEquals(10000, data.getInt("status"));
        assertEquals("ZmFjZQ==", data.getString("imageData"));
        assertEquals(1700000000000L, data.getLong("createTime"));
    }

    /** The media store row of the picked picture: its file in the DATA column. */
    public static class Media extends ContentProvider {
        /**
         * Set by the test before the provider is registered; null makes query return an empty
         * cursor.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Has a single DATA column holding the file path, and at most one row whatever the URI
            // or selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            if (path != null) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Always reports a JPEG, whatever the URI.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void galleryPicksReplyWithTheEncodedImage() throws Exception {
        // A real 64x48 JPEG, written at quality 90, gives the activity an actual file to decode
        // and encode.
        File jpeg = new File(app.getFilesDir(), "picked.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Media.path = jpeg.getAbsolutePath();
        // Registered under the authority "media", so queries on MediaStore image URIs reach Media.
        Robolectric.setupContentProvider(Media.class, "media");
        // Builds the picked item's URI by appending id 5 to EXTERNAL_CONTENT_URI.
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "5");
        launchAgreed();
        grantCameraAndStorage();

        commit("selectPhotoFromGallery", "{\"type\":1}");
        ShadowActivity.IntentForResult picker = started(2);
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        JSONObject data = reply("selectPhotoFromGallery");
        assertEquals(10000, data.getInt("status"));
        assertFalse(data.getString("imageData").isEmpty());

        // Calling selectLocalAlbum directly still replies under the action
        // "selectPhotoFromGallery".
        bridge.selectLocalAlbum();
        picker = started(2);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals(10001, reply("selectPhotoFromGallery").getInt("status"));

        // With no path, the cursor has no rows, so the reply is 20000 with an empty imageData.
        Media.path = null;
        bridge.selectLocalAlbum();
        picker = started(2);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        data = reply("selectPhotoFromGallery");
        assertEquals(20000, data.getInt("status"));
        assertEquals("", data.getString("imageData"));
    }

    @Test
    public void scanQrCodeRepliesWithTheCode() throws Exception {
        launchAgreed();
        grantCameraAndStorage();
        commit("scanQrCode", "{}");
        ShadowActivity.IntentForResult scan = started(3);
        assertEquals(QrCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner's result carries result_type 1 and the code in result_string, which comes
        // back as qrCodeData.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 1).putExtra("result_string", "P-42"));
        JSONObject data = reply("scanQrCode");
        assertEquals(10000, data.getInt("status"));
        assertEquals("P-42", data.getString("qrCodeData"));
    }

    // ---- device number, location, clock-in ----

    @Test
    public void loginRepliesWithTheDeviceNumber() throws Exception {
        launchAgreed();
        shadowOf(app).grantPermissions(PermissionConstants.STORAGE_PHONE_PERMISSIONS);
        commit("login", "{}");
        // Waits until some script has been evaluated, because the device number may be produced
        // off the main thread.
        idleUntil(() -> shadowOf(webView).getLastEvaluatedJavascript() != null);
        String number = reply("login").getString("deviceNumber");
        assertFalse(number.isEmpty());
        // The same number must also reach the MQTT topics and the "key_device_id" preference.
        assertEquals(number, MqttTopics.getDeviceNumber());
        assertEquals(number, SPUtils.getInstance().getString("key_device_id"));
    }

    /**
     * autoArea is sent as a quoted JSON string, not an array. It gives four corners spanning
     * latitudes 30 to 31 and longitudes 120 to 121, so the later position 30.5, 120.5 lies inside.
     * blueToothList is empty.
     */
    private static final String POINT_AREA = "{\"deviceConfig\":\"1\",\"autoArea\":"
            + JSONObject.quote("[{\"latitude\":30.0,\"longitude\":120.0},{\"latitude\":30.0,\"longitude\":121.0},"
            + "{\"latitude\":31.0,\"longitude\":121.0},{\"latitude\":31.0,\"longitude\":120.0}]") + ",\"blueToothList\":[]}";

    private void grantClockInPermissions() {
        // Grants every permission the clock-in path checks, including background location and
        // activity recognition.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION);
    }

    @Test
    public void setPointAreaWithAllOnStartsClockInThenLocationFirstRepliesAndLogoutStops() throws Exception {
        // The host is started before the activity. The finally block stops clock-in and the host
        // even when an assertion fails, so the service and MQTT connection do not leak into other
        // tests.
        ClockInHost host = new ClockInHost().start();
        try {
            launchAgreed();
            grantClockInPermissions();
            // Clock-in also requires location to be turned on, which is set on the shadow
            // LocationManager.
            shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
            commit("setPointArea", POINT_AREA);
            // The MQTT connection and ClockInService both start asynchronously after setPointArea,
            // so the test polls for them.
            host.idleUntil("the MQTT connection", () -> MQTTManager.getInstance().getService() != null
                    && MQTTManager.getInstance().getService().isConnected());
            assertNotNull(host.service(ClockInService.class));

            // Pushes a position inside POINT_AREA, then waits until LocationTracker has seen it
            // before asking the page for it.
            host.fix(30.5, 120.5);
            host.idleUntil("the fix", () -> LocationTracker.getInstance().getLocationInfo().getLatitude() == 30.5);
            commit("getLocationFirst", "{}");
            JSONObject data = reply("getLocationFirst");
            assertEquals("dev-4", data.getString("deviceNumber"));
            assertEquals(30.5, data.getJSONObject("location").getDouble("latitude"), 1e-9);
            assertEquals(120.5, data.getJSONObject("location").getDouble("longitude"), 1e-9);

            commit("logout", "{}");
            // Logout must stop ClockInService; the test polls until the host no longer reports it.
            host.idleUntil("the service to stop", () -> host.service(ClockInService.class) == null);
        } finally {
            ClockInSettings.getInstance().stopClockIn();
            host.stop();
        }
    }

    @Test
    public void setPointAreaWithoutPermissionOrLocationPromptsAndStartsNothing() throws Exception {
        launchAgreed();
        // With no location permissions, setPointArea shows a ConfirmDialog instead of starting
        // anything.
        commit("setPointArea", POINT_AREA);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);

        grantClockInPermissions();
        // With permissions granted but location turned off, an AlertDialog appears instead; its
        // positive button is matched by its expected label.
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        commit("setPointArea", POINT_AREA);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("\u5141\u8bb8", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button opens the location settings screen with request code 1000.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started(1000).intent.getAction());
        // Empties the queue of started services and checks that none of them was ClockInService.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            assertFalse(service.getComponent().getClassName().equals(ClockInService.class.getName()));
        }
    }

    @Test
    public void clockInPageGetsEventsOnlyWhileOnItAndKeepAliveDialogLeadsOn() throws Exception {
        launchAgreed();
        commit("enterPage", "{\"page\":\"clockIn\"}");
        // Entering the clock-in page shows the keep-alive dialog, and its positive button leads to
        // PermissionActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(PermissionActivity.class.getName(), startedIntent().getComponent().getClassName());

        ClockInBlueTooth event = new ClockInBlueTooth();
        event.setLabelCode("P-9");
        EventBus.getInstance().post(event);
        shadowOf(Looper.getMainLooper()).idle();
        // While the page is open, a ClockInBlueTooth event is passed to clockInSuccess with its
        // label code as pointId, inside a quoted JSON string.
        String success = "clockInSuccess(" + JSONObject.quote("{\"pointId\":\"P-9\"}") + ")";
        assertEquals(success, shadowOf(webView).getLastEvaluatedJavascript());

        commit("enterPage", "{\"page\":\"clockIn\"}");
        // The neutral button sets the no-remind flag in KeepLiveFlags.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(KeepLiveFlags.instance.isNoRemind());

        // After leavePage, a new event with label P-10 must produce no script, so the last
        // evaluated script is still the P-9 one.
        commit("leavePage", "{\"page\":\"clockIn\"}");
        event.setLabelCode("P-10");
        EventBus.getInstance().post(event);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(success, shadowOf(webView).getLastEvaluatedJavascript());
    }

    // ---- consent from the page ----

    @Test
    public void privacyStatusIsRepliedAndRefusalFromThePageFinishes() throws Exception {
        launchAgreed();
        commit("judgeAgreePrivacyAgreement", "{}");
        // With stored consent the reply is isAgree "1" with status 10000.
        JSONObject data = reply("judgeAgreePrivacyAgreement");
        assertEquals("1", data.getString("isAgree"));
        assertEquals(10000, data.getInt("status"));

        commit("privacyAgreementAction", "{\"isAgree\":\"1\"}");
        assertFalse(activity.isFinishing());
        // Only "0" has an effect: it stores the refusal and finishes the activity, while "1"
        // leaves it running.
        commit("privacyAgreementAction", "{\"isAgree\":\"0\"}");
        assertEquals("0", SharedPrefs.getInstance(app).getString("is_agree_privacy"));
        assertTrue(activity.isFinishing());
    }

    // ---- calls, video, browser ----

    @Test
    public void makeCallAndHkVideoStartTheirScreens() throws Exception {
        launchAgreed();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The first call sends a bare number rather than a JSON object. The test only checks that
        // a call to 10086 is started and that no dialog appears.
        commit("makeCall", "10086");
        commit("makeCall", "{\"phoneNum\":\"10086\"}");
        Intent call = startedIntent();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        assertNull(ShadowDialog.getLatestDialog());

        // Type 0 opens LiveVideoActivity with videoUrl and projectId; type 1 below opens
        // YsLiveVideoActivity with the camera's four fields as extras.
        bridge.hkVideo("{\"type\":0,\"url\":\"rtsp://127.0.0.1/live\",\"projectId\":\"7\"}");
        Intent live = startedIntent();
        assertEquals(LiveVideoActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("rtsp://127.0.0.1/live", live.getStringExtra("videoUrl"));
        assertEquals("7", live.getStringExtra("projectId"));

        bridge.hkVideo("{\"type\":1,\"cameraName\":\"Gate\",\"channelNo\":\"1\",\"devSerialNum\":\"D1\",\"videoLevel\":\"2\"}");
        Intent ys = startedIntent();
        assertEquals(YsLiveVideoActivity.class.getName(), ys.getComponent().getClassName());
        assertEquals("Gate", ys.getStringExtra("cameraName"));
        assertEquals("1", ys.getStringExtra("channelNo"));
        assertEquals("D1", ys.getStringExtra("devSerialNum"));
        assertEquals("2", ys.getStringExtra("videoLevel"));
    }

    @Test
    public void clearStorageVersionUpdateAndDownloadByBrowser() {
        launchAgreed();
        // clearStorage must clear the cache and form data and reload the page exactly once.
        bridge.clearStorage("");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).wasClearCacheCalled() && shadowOf(webView).wasClearFormDataCalled());
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // versionUpdate and downloadByBrowser both hand their URL to the system through a view
        // intent; the download one also carries the BROWSABLE category.
        bridge.versionUpdate("http://127.0.0.1/app.apk");
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("http://127.0.0.1/app.apk", update.getDataString());
        bridge.downloadByBrowser("http://127.0.0.1/file.zip");
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertTrue(download.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("http://127.0.0.1/file.zip", download.getDataString());
    }

    // ---- the page's file chooser and the back key ----

    private Uri[][] chooseFile(int option) {
        // Starts as {{Uri.EMPTY}}, not null, so a callback that delivers null (on cancel) can be
        // told apart from a callback that never ran.
        Uri[][] chosen = {{Uri.EMPTY}};
        // The callback stores whatever the activity delivers. The params ask to open a single
        // image, and createIntent returns null, so the activity must show its own dialog.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> chosen[0] = value,
                new WebChromeClient.FileChooserParams() {
                    @Override
                    public int getMode() {
                        return MODE_OPEN;
                    }

                    @Override
                    public String[] getAcceptTypes() {
                        return new String[]{"image/*"};
                    }

                    @Override
                    public boolean isCaptureEnabled() {
                        return false;
                    }

                    @Override
                    public CharSequence getTitle() {
                        return null;
                    }

                    @Override
                    public String getFilenameHint() {
                        return null;
                    }

                    @Override
                    public Intent createIntent() {
                        return null;
                    }
                });
        // Clicks the given option in the chooser dialog the activity just showed.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        return chosen;
    }

    @Test
    public void fileChooserGivesThePageTheAlbumPickTheCameraPhotoOrNull() throws Exception {
        launchAgreed();
        grantCameraAndStorage();
        Uri picked = Uri.parse("content://media/external/images/media/8");
        Uri[][] chosen = chooseFile(R.id.tv_album);
        // Picking from the album uses request code 6 and gives the page exactly the picked URI.
        ShadowActivity.IntentForResult album = started(6);
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, chosen[0]);

        chosen = chooseFile(R.id.tv_camera);
        ShadowActivity.IntentForResult camera = started(6);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A camera result gives the page the EXTRA_OUTPUT URI, whether the returned data is null
        // or an empty Intent; both cases are checked.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, chosen[0]);
        chosen = chooseFile(R.id.tv_camera);
        camera = started(6);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertArrayEquals(new Uri[]{camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, chosen[0]);

        chosen = chooseFile(R.id.tv_cancel);
        // Cancelling delivers null to the page.
        assertNull(chosen[0]);
    }

    @Test
    public void backKeyGoesBackInHistoryAndOnTheHomePageAsksForASecondPressWithinTwoSeconds() throws Exception {
        launchAgreed();
        webView.loadUrl("http://app.example/qybapp/detail");
        // While the WebView can go back, the back key is consumed and calls goBack once.
        shadowOf(webView).setCanGoBack(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        shadowOf(webView).setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // On the home page, the first press only shows a toast with the expected text.
        assertEquals("\u518d\u6309\u4e00\u6b21\u9000\u51fa", ShadowToast.getTextOfLatestToast());
        Thread.sleep(3000);
        // the first press is forgotten after 2 s: this press warns again instead of exiting
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // Two toasts and no exit confirm that the second press was treated as a new first press.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void deniedCameraShowsTheTipAndWithin48HoursIsNotAskedAgain() throws Exception {
        launchAgreed();
        commit("scanQrCode", "{}");
        Intent ask = startedIntent();
        // Without granted permissions, the permission library opens BridgeActivity, which is built
        // here so its request can be answered.
        assertEquals(BridgeActivity.class.getName(), ask.getComponent().getClassName());
        Activity askScreen = Robolectric.buildActivity(BridgeActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(askScreen).getLastRequestedPermission();
        // Only the camera permission is requested for a QR scan.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        askScreen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        // A denial shows the ConfirmDialog tip and stores a positive time under the permission's
        // name in SharedPrefs.
        assertTrue(SharedPrefs.getInstance(app).getLong(Manifest.permission.CAMERA, -1) > 0);

        ShadowDialog.getLatestDialog().dismiss();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the system's permission screen, started by the first request
        }
        // The call is made from another thread, as the page's JavaScript would make it. The test
        // then checks that the tip shows again and that no permission screen is started.
        Thread javaBridge = new Thread(() -> bridge.commitAction("call-7", "scanQrCode", "{}", "{}"));
        javaBridge.start();
        javaBridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Waits briefly so any delayed start would have been posted before the queue is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // ---- refused calls ----

    @Test
    public void commitActionWithAnEmptyFieldIsRefused() throws Exception {
        launchAgreed();
        grantCameraAndStorage();
        // Each call leaves one field empty (id, action, data, userData in turn), and none of them
        // may start a screen or send a reply.
        bridge.commitAction("", "scanQrCode", "{}", "{}");
        bridge.commitAction("call-7", "", "{}", "{}");
        bridge.commitAction("call-7", "scanQrCode", "", "{}");
        bridge.commitAction("call-7", "judgeAgreePrivacyAgreement", "{}", "");
        // The pause and idle let any work the calls posted run before the test checks that nothing
        // happened.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
    }
}
