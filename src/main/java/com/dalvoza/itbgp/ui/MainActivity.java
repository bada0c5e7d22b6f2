/*
 * Hosts the app's H5 pages in a WebView that is built at runtime, and returns native results to
 * those pages by evaluating JavaScript. onCreate shows a privacy consent dialog until the stored
 * flag is "1". Only after consent does initAfterPrivacy build the WebView, its "android" bridge
 * and the SDKs. Camera, album, QR and settings screens report through onActivityResult, which
 * packs each outcome as JSON for resolveAction; that call drops the result unless the BaseActivity
 * key, secret and token are set. Public methods such as onEnterPage, onClockInConfig and
 * sendLocationInfo let other classes, such as the WebJsBridge built with this activity, ask for
 * native work. They drive Bluetooth clock-in: permissions, location and Bluetooth are checked
 * before ClockInService and the screen and network receivers start, and onDestroy stops all of it.
 */
package com.dalvoza.itbgp.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.amap.api.location.AMapLocationClient;
import com.blankj.rxbus.RxBus;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerFactory;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.dalvoza.common.bus.ActivityWatcher;
import com.dalvoza.common.bus.EventBus;
import com.dalvoza.common.log.Logger;
import com.dalvoza.itbgp.ItbgpApplication;
import com.dalvoza.itbgp.R;
import com.dalvoza.itbgp.attendance.ClockInSettings;
import com.dalvoza.itbgp.attendance.ClockInFence;
import com.dalvoza.itbgp.base.BaseActivity;
import com.dalvoza.itbgp.base.Constants;
import com.dalvoza.itbgp.base.PermissionConstants;
import com.dalvoza.itbgp.base.ResultCodes;
import com.dalvoza.itbgp.bean.EnterPage;
import com.dalvoza.itbgp.bean.LeavePage;
import com.dalvoza.itbgp.clockIn.ClockInManager;
import com.dalvoza.itbgp.clockIn.ClockInService;
import com.dalvoza.itbgp.clockIn.LocationTracker;
import com.dalvoza.itbgp.clockIn.bean.ClockInArea;
import com.dalvoza.itbgp.clockIn.bean.ClockInBlueTooth;
import com.dalvoza.itbgp.clockIn.bean.LocationInfo;
import com.dalvoza.itbgp.clockIn.bluetooth.BluetoothDeviceId;
import com.dalvoza.itbgp.clockIn.bluetooth.BluetoothUtils;
import com.dalvoza.itbgp.clockIn.bluetooth.LocationChecker;
import com.dalvoza.itbgp.clockIn.mqtt.MqttTopics;
import com.dalvoza.itbgp.common.WebJsBridge;
import com.dalvoza.itbgp.common.WeakCache;
import com.dalvoza.itbgp.keepLive.KeepLiveFlags;
import com.dalvoza.itbgp.keepLive.PermissionActivity;
import com.dalvoza.itbgp.keepLive.permission.PermissionHelper;
import com.dalvoza.itbgp.receive.NetworkReceiver;
import com.dalvoza.itbgp.receive.ScreenStatusReceiver;
import com.dalvoza.itbgp.step.StepController;
import com.dalvoza.itbgp.util.DeviceSnHelper;
import com.dalvoza.itbgp.util.GsonProvider;
import com.dalvoza.itbgp.util.ImageUtils;
import com.dalvoza.itbgp.util.IntentUtil;
import com.dalvoza.itbgp.util.JsonUtil;
import com.dalvoza.itbgp.util.MediaSaver;
import com.dalvoza.itbgp.util.SharedPrefs;
import com.dalvoza.itbgp.util.UriUtil;
import com.dalvoza.itbgp.battery.BatteryUtils;
import com.dalvoza.itbgp.widget.AnimatedDialog;
import com.dalvoza.itbgp.widget.CommonDialog;
import com.dalvoza.itbgp.widget.ConfirmDialog;
import com.dalvoza.itbgp.widget.SimpleDialog;
import com.dalvoza.mqttlib.MQTTManager;
import com.videogo.openapi.EZOpenSDK;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.PermissionRequest;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    /**
     * Built in code by initWebView and added to webContainer, so it stays null until the privacy
     * agreement is accepted; resolveAction and the Bluetooth callback check it before posting
     * scripts.
     */
    private WebView webView;

    /**
     * Set in onCreate before anything loads. Its host decides which links stay inside the WebView,
     * and the exact URL marks the page where back means exit.
     */
    private String homeUrl;
    /**
     * Created in onCreate before initAfterPrivacy can run, because webViewClient shows it on every
     * page start and dismisses it on every finish.
     */
    private SimpleDialog loadingDialog;
    /**
     * Static, so every instance shares it. It is true for two seconds after a first back press,
     * and a Timer thread in handleBackPress sets it back.
     */
    private static Boolean backPressed = false;
    /**
     * Becomes true only when checkClockInPermissions reaches startClockInService. onClockInConfig
     * starts Bluetooth clock-in only while it is false and onClockInStop resets it, so a failed
     * permission or switch check is tried again on the next config.
     */
    private boolean clockInStarted;
    private ScreenStatusReceiver screenStatusReceiver;
    private NetworkReceiver networkReceiver;
    /**
     * Holds the device-number load started by loadDeviceId so that onDestroy can dispose it.
     */
    private Disposable disposable;
    /**
     * Volatile so that a change made by onEnterPage or onLeavePage on one thread is seen by
     * blueToothCallback on the main thread; events reach the page only while it is true.
     */
    private volatile boolean inClockInPage = false;

    /**
     * Single-Uri chooser callback; onActivityResult answers it with the chosen Uri only when
     * filePathCallback is null.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Chooser callback from onShowFileChooser. Each path must call onReceiveValue once, with a
     * result, with cameraUri or with null, and then clear the field.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Where takePhoto asks the camera to write; handleFileChooserResult returns it when the camera
     * result carries no data.
     */
    private Uri cameraUri;

    private View chooserView;
    private AnimatedDialog chooserDialog;
    private File photoDir;
    /**
     * Last base64 image, read from WeakCache or encoded from an album picture, and sent to the
     * page in the result JSON.
     */
    private String imageData;//base64 data
    /**
     * Millisecond timestamp sent with camera results; it is the current time when WeakCache holds
     * none.
     */
    private long createTime;

    /**
     * Parent of the WebView; bindViews must assign it before initWebView adds the view.
     */
    private ViewGroup webContainer;

    /**
     * Forwards Bluetooth clock-in events to the H5 clock-in page.
     */
    RxBus.Callback blueToothCallback = new RxBus.Callback<ClockInBlueTooth>() {
        @Override
        public void onEvent(ClockInBlueTooth blueTooth) {
            // Events that arrive while the clock-in page is not shown are logged and dropped, not
            // queued.
            if (!inClockInPage) {
                Logger.e("\u4e0d\u5728\u6253\u5361\u9875\u9762\uff0c\u4e0d\u5c06\u6253\u5361\u4fe1\u606f\u4f20\u9001\u5230H5\u7aef");
                return;
            }
            if (webView != null) {
                JSONObject object = new JSONObject();
                try {
                    // putOpt skips a null value, so a missing label code sends clockInSuccess with
                    // an empty JSON object.
                    object.putOpt("pointId", blueTooth.getLabelCode());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The JSON text is passed to the page as a quoted JS string literal.
                final String data = "clockInSuccess(" + JSONObject.quote(object.toString()) + ")";
                Logger.e("" + data);

                // With label code A1 the script is clockInSuccess("{\"pointId\":\"A1\"}"), so the
                // page receives a string it must parse. Posting keeps evaluateJavascript on the
                // view's thread, and the returned value is only logged.
                webView.post(() -> webView.evaluateJavascript(data, value -> Log.e("h5log", "h5 value : " + value)));
            }
        }
    };

    /**
     * Shows the loading dialog around each page load, keeps home-host links in the WebView and
     * cancels loads that hit certificate errors.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Pairs with onPageStarted: each load shows the shared loading dialog and each finish
            // hides it again.
            loadingDialog.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadingDialog.show();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels that load, so the page is not shown.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the home page's host loads in the WebView, which holds the JS bridge; other links
            // go to the system.
            if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(homeUrl).getHost())) {
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // When no app can open the link, the error is only printed and the WebView
                    // stays on its current page.
                    e.printStackTrace();
                }
            }
            // Always true, so the WebView never navigates on its own; same-host links are loaded
            // explicitly above.
            return true;
        }
    };

    /**
     * Routes page alerts and the image file chooser to native code.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            // Each alert is logged and then confirmed below, so no native alert dialog appears.
            Log.e("h5log", "alertJs message : " + message);
            if (message.contains("")) {

            } else if (message.contains("clear")) {
                clearCache();

            } else if (message.contains("apns")) {

            } else if (message.contains("loginout")) {

            } else if (message.contains("takePhoto_newProblem")) {

            } else if (message.contains("sweep_code")) {

            } else if (message.contains("navigation")) {

            } else if (message.contains("hkVideo")) {

            }
            // Confirming releases the page's alert() call, and returning true tells the WebView
            // the alert was handled here.
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }


        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            Log.d("MainActivity", "onShowFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");
            String type = fileChooserParams.getAcceptTypes()[0];
            if ("image/*".equals(type)) {
                // Kept in the field so that the chooser's buttons and onActivityResult can answer
                // it later.
                MainActivity.this.filePathCallback = filePathCallback;
                showImageChooser();
                return true;
            } else {
                // The default returns false, which tells the WebView that no chooser was shown.
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
        }

    };

    /**
     * Shows the privacy agreement dialog.
     */
    private void showPrivacyDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(MainActivity.this);
        // Neither back nor an outside tap closes it, so the user must press one of its two
        // buttons.
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.setTitle("");
        builder.setPositiveText("");
        builder.setNegativeText("");
        builder.setButtonListener(new CommonDialog.DialogButtonListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                // The "1" written here is the value onCreate checks on later launches to skip this
                // dialog.
                SharedPrefs.getInstance(MainActivity.this).putString("is_agree_privacy", "1");
                // The location SDK is told that the privacy notice was shown and accepted before
                // initAfterPrivacy starts anything that may use it.
                AMapLocationClient.updatePrivacyShow(MainActivity.this, true, true);
                AMapLocationClient.updatePrivacyAgree(MainActivity.this, true);
                initAfterPrivacy(homeUrl);
            }

            @Override
            public void onNegativeClick(Dialog dialog) {
                // This dialog is not dismissed, so a user who backs out of the exit dialog returns
                // here to choose again.
                SharedPrefs.getInstance(MainActivity.this).putString("is_agree_privacy", "0");
                showExitDialog();
            }
        });
        Dialog commonDialog = builder.create();
        // The message view is fetched from the builder after create(). The HTML text set on it is
        // followed by the clickable title appended below.
        TextView messView = builder.getMessageView();
        messView.setText(Html.fromHtml(
                "<font color=\"#4A4A4A\">\u611f\u8c22\u60a8\u4f7f\u7528\u793a\u4f8b\u5e94\u7528\u5e73\u53f0APP\u3002\u6211\u4eec\u975e\u5e38\u91cd\u89c6\u7528\u6237\u4e2a\u4eba\u9690\u79c1\u548c\u4e2a\u4eba\u4fe1\u606f\u4fdd\u62a4\uff0c\u5e0c\u671b\u60a8\u8ba4\u771f\u9605\u8bfb\u300a\u9690\u79c1\u653f\u7b56\u300b\uff0c\u8be6\u7ec6\u4e86\u89e3\u6211\u4eec\u5bf9\u4fe1\u606f\u7684\u6536\u96c6\u548c\u4f7f\u7528\u65b9\u5f0f\uff0c\u4ee5\u4fbf\u60a8\u66f4\u597d\u5730\u4e86\u89e3\u6211\u4eec\u7684\u670d\u52a1\u5e76\u4f5c\u51fa\u9002\u5f53\u7684\u9009\u62e9\u3002\u5982\u679c\u60a8\u540c\u610f\u300a\u9690\u79c1\u653f\u7b56\u300b\uff0c\u8bf7\u70b9\u51fb\u201c\u540c\u610f\u201d\u5e76\u5f00\u59cb\u4f7f\u7528\u6211\u4eec\u7684\u4ea7\u54c1\u548c\u670d\u52a1\uff0c\u82e5\u70b9\u51fb\u201c\u4e0d\u540c\u610f\u201d\uff0c\u5219\u76f8\u5173\u7684\u670d\u52a1\u4e0d\u53ef\u4f7f\u7528\u3002\u70b9\u51fb\u67e5\u770b\u5b8c\u6574</font>"));
        String clickString = "《隐私政策》";
        SpannableString clickSpanString = new SpannableString(clickString);
        // Tapping the linked title opens AgreementActivity; updateDrawState draws it bold and blue
        // with no underline.
        ClickableSpan clickSpanStr = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(MainActivity.this, AgreementActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setFakeBoldText(true);
                ds.setColor(Color.argb(255,0,0,255));
                ds.setUnderlineText(false);
            }
        };
        // The span runs from offset 0 to 6, which is the whole six-character title, so each
        // character of it is clickable.
        clickSpanString.setSpan(clickSpanStr, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messView.append(clickSpanString);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        messView.setMovementMethod(LinkMovementMethod.getInstance());
        messView.append("");
        commonDialog.show();
    }


    /**
     * Starts the clock-in service.
     */
    private void startClockInService() {
        // Set before the service starts so that a second config from the page does not start it
        // again.
        clockInStarted = true;
        Intent intent = new Intent(this, ClockInService.class);
        startService(intent);
    }

    /**
     * Stops the clock-in service if it was started.
     */
    private void stopClockInService() {
        // Stops the service only if this activity started it; onClockInStop clears the flag, not
        // this method.
        if (clockInStarted) {
            Intent intent = new Intent(this, ClockInService.class);
            stopService(intent);
        }
    }

    /**
     * Shows the photo-source sheet for the page's image input. The sheet cannot be cancelled, so
     * each of its three buttons either launches a screen that returns to onActivityResult with
     * request code 6 or answers filePathCallback with null.
     */
    private void showImageChooser() {
        chooserView = LayoutInflater.from(this).inflate(R.layout.dialog_image_chooser_layout, null, false);
        chooserDialog = new AnimatedDialog(this);
        chooserDialog.setContentView(chooserView);
        chooserDialog.setCancelable(false);
        chooserDialog.setCanceledOnTouchOutside(false);
        chooserDialog.show();
        chooserView.findViewById(R.id.tv_camera).setOnClickListener(v -> {
            // The camera button asks for the storage and camera permission set; only a grant
            // reaches takePhoto.
            PermissionRequest permissionRequest = AndPermission.with(this).runtime().permission(PermissionConstants.STORAGE_CAMERA_PERMISSIONS);
            permissionRequest.onGranted(permissions -> takePhoto());
            permissionRequest.onDenied(permissions -> {
                showTipDialog(MainActivity.this, "");
                // Report an empty selection so the page can choose again
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            });
            permissionRequest.start();
            // The sheet closes right after the request starts; the grant or denial arrives later
            // through the callbacks above.
            if (chooserDialog != null && chooserDialog.isShowing()) {
                chooserDialog.dismiss();
            }
        });
        chooserView.findViewById(R.id.tv_album).setOnClickListener(v -> {
            PermissionRequest permissionRequest = AndPermission.with(this).runtime().permission(PermissionConstants.STORAGE_CAMERA_PERMISSIONS);
            permissionRequest.onGranted(permissions -> {
                // Code 6 routes the picked image to the file chooser branch of onActivityResult.
                IntentUtil.openAlbum(MainActivity.this, 6);
            });
            permissionRequest.onDenied(permissions -> {
                showTipDialog(MainActivity.this, "\u8bf7\u5728\u8bbe\u7f6e->\u5e94\u7528\u6743\u9650\u7ba1\u7406\u4e2d\u5fc3\u6253\u5f00\u793a\u4f8b\u5e94\u7528APP\u8bfb\u5199\u624b\u673a\u5b58\u50a8\u6743\u9650\u548c\u76f8\u673a\u6743\u9650\uff0c\u5426\u5219\u65e0\u6cd5\u8bbf\u95ee\u76f8\u518c");
                // Report an empty selection so the page can choose again
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            });
            permissionRequest.start();
            if (chooserDialog != null && chooserDialog.isShowing()) {
                chooserDialog.dismiss();
            }
        });
        chooserView.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            // Report an empty selection so the page can choose again
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            if (chooserDialog != null && chooserDialog.isShowing()) {
                chooserDialog.dismiss();
            }
        });
    }

    /**
     * Deletes log files older than seven days.
     */
    private void clearOldFiles() {
        // Scanning runs on an io thread, so listing and deleting log files stays off the thread
        // that called initAfterPrivacy.
        Single.just(new File(ItbgpApplication.logDir)).subscribeOn(Schedulers.io()).subscribe(dir -> {
            if (dir.exists() && dir.listFiles().length > 0) {
                File[] listFiles = dir.listFiles();
                for (File file : listFiles) {
                    // 7 * 24 * 3600 is 604,800 seconds, and multiplying by 1000L gives 604,800,000
                    // ms in long arithmetic. A file last modified eight days ago is deleted; one
                    // modified six days ago is kept.
                    if (System.currentTimeMillis() - file.lastModified() > 7 * 24 * 3600 * 1000L) {
                        Logger.e("\u5220\u9664\u6587\u4ef6\u8d85\u8fc77\u5929\uff1a" + file.getName());
                        file.delete();
                    }
                }
            }
        });
    }

    /**
     * Creates the WebView, attaches the JS bridge and loads the page.
     */
    private void initWebView(String url) {
        // Each call builds a fresh WebView and attaches it to webContainer at full size.
        webView = new WebView(this);
        webContainer.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        configWebSettings();
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        // Exposes WebJsBridge to page scripts as window.android. It is added before the first load
        // so that the home page can call it.
        webView.addJavascriptInterface(new WebJsBridge(webView, this), "android");
        loadUrl(url);
    }

    private void loadUrl(String url) {
        webView.loadUrl(url);
        Logger.e("" + url);
    }

    /**
     * Stores the device number and sends it to the H5 page.
     *
     * @param data device number
     */
    private void sendDeviceNumber(String data) {
        Logger.e("" + data + System.currentTimeMillis());

        // The number is kept in MqttTopics and under key_device_id; onDeviceIdPermission reads
        // that key and skips the lookup on later calls.
        MqttTopics.setDeviceNumber(data);
        SPUtils.getInstance().put("key_device_id", data);
        try {
            JSONObject deviceNumberObj = new JSONObject();
            // Read back from MqttTopics rather than taken from the argument, so the page gets
            // whatever MqttTopics holds after setDeviceNumber.
            deviceNumberObj.put("deviceNumber", MqttTopics.getDeviceNumber());
            Logger.e("" + MqttTopics.getDeviceNumber());
            resolveAction(deviceNumberObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Initializes the Bugly SDK.
     */
    private void initBugly() {
        // The strategy carries the package name and app version into the crash reporter; channel
        // and development-device flag are set before initCrashReport.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        strategy.setAppPackageName(getPackageName());
        strategy.setAppVersion("2.6.4.0");
        CrashReport.setAppChannel(getApplicationContext(), "release");
        CrashReport.setIsDevelopmentDevice(getApplicationContext(), false);
        CrashReport.initCrashReport(getApplicationContext(), "", false, strategy);

    }

    /**
     * Configures the WebView settings.
     */
    private void configWebSettings() {
        WebSettings wSet = webView.getSettings();
        // JavaScript and DOM storage are needed by the H5 pages and by the scripts that
        // resolveAction and the Bluetooth callback evaluate.
        wSet.setJavaScriptEnabled(true);
        wSet.setUseWideViewPort(true);
        wSet.setLoadWithOverviewMode(true);
        // File and content URLs may load, but scripts in file URLs may neither read other files
        // nor reach other origins.
        wSet.setAllowFileAccess(true);
        wSet.setDomStorageEnabled(true);
        wSet.setAllowContentAccess(true);
        wSet.setAllowFileAccessFromFileURLs(false);
        wSet.setAllowUniversalAccessFromFileURLs(false);
        wSet.setSupportZoom(false);
        wSet.setBuiltInZoomControls(false);
        wSet.setDisplayZoomControls(false);
        // Every load goes to the network and never uses the HTTP cache.
        wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wSet.setJavaScriptCanOpenWindowsAutomatically(true);
        wSet.setLoadsImagesAutomatically(true);
        wSet.setDefaultTextEncodingName("utf-8");
        // setMixedContentMode exists from API 21, but this test is strict, so API 21 itself keeps
        // the WebView's default mixed-content mode.
        if (Build.VERSION.SDK_INT > 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setBlockNetworkImage(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);
    }

    /**
     * Requests the permissions needed to read the device number.
     */
    private void requestPermissions() {
        // The interceptor is PermissionHelper with false, and the outcome goes to a
        // MainPermissionCallback built with this activity.
        XXPermissions request = XXPermissions.with(this);
        request.permission(PermissionConstants.STORAGE_PHONE_PERMISSIONS);
        request.interceptor(new PermissionHelper(false));
        request.request(new MainPermissionCallback(this));
    }

    /**
     * Initializes the third-party SDKs.
     */
    private void initSdks() {
        // Order: statistics first, then the video SDKs, whose setup also starts the access-token
        // request, then crash reporting.
        initUmeng();
        initHikVideo();
        initBugly();
    }

    /**
     * Initializes the Umeng SDK.
     */
    private void initUmeng() {
        UMConfigure.init(this, "", "release", UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * Initializes the video SDKs and fetches the access token.
     */
    private void initHikVideo() {
        // Both video SDKs are set up, with logging and P2P off, before fetchAccessToken, so the
        // token is applied to an initialised EZOpenSDK.
        HikVideoPlayerFactory.initLib(null, false);
        EZOpenSDK.showSDKLog(false);
        EZOpenSDK.enableP2P(false);
        EZOpenSDK.initLib(getApplication(), "");
        fetchAccessToken();
    }

    /**
     * Binds the views.
     */
    private void bindViews() {
        // Must run before initAfterPrivacy, which adds the WebView to this container.
        webContainer = findViewById(R.id.web_container);
        FrameLayout layout = findViewById(R.id.layout);
        LinearLayout ll_function = findViewById(R.id.ll_function);
        EditText et_function = findViewById(R.id.et_function);
    }

    /**
     * Returns true when the location or the motion permission is still missing.
     *
     * @return
     */
    private boolean isLocationOrMotionPermissionMissing() {
        // isGranted over several permissions is true only when all of them are granted, so a
        // missing background location grant on its own counts as missing.
        boolean locationPermissionSuccess = XXPermissions.isGranted(MainActivity.this, "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION");
        boolean motionPermissionSuccess = XXPermissions.isGranted(MainActivity.this, Permission.ACTIVITY_RECOGNITION);
        Logger.d("\u4f4d\u7f6e\u6743\u9650\u662f\u5426\u901a\u8fc7: " + locationPermissionSuccess + " \u8fd0\u52a8\u6743\u9650\u662f\u5426\u901a\u8fc7\uff1a" + motionPermissionSuccess);
        // True when either group is incomplete; onEnterPage and startBlueToothClockIn use it to
        // decide whether to prompt.
        return !locationPermissionSuccess || !motionPermissionSuccess;
    }

    /**
     * Takes a photo into a new .jpg file.
     */

    private void takePhoto() {
        // On Android 10 and later without legacy storage, the photo goes to the app's own external
        // files directory; otherwise it goes to the external storage root.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && !Environment.isExternalStorageLegacy()) {
            photoDir = ItbgpApplication.getAppContext().getExternalFilesDir(null);
        } else {
            photoDir = Environment.getExternalStorageDirectory();
        }
        // Named after the current millisecond time, so each photo gets a new file.
        File saveFile = new File(photoDir.getPath() + "/" + System.currentTimeMillis() + ".jpg");
        Logger.e("" + saveFile.getAbsolutePath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraUri = FileProvider.getUriForFile(MainActivity.this, this.getPackageName() + ".provider", saveFile);
        } else {
            cameraUri = Uri.fromFile(saveFile);
        }
        // Request code 6 sends the result to the file chooser branch of onActivityResult.
        IntentUtil.openCamera(this, cameraUri, 6);
    }

    /**
     * Registers the network change receiver.
     */
    private void registerNetworkReceiver() {
        networkReceiver = new NetworkReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Connectivity broadcasts are registered at runtime here; the receiver lives until
        // onDestroy unregisters it.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * Registers the screen on/off receiver.
     */
    private void registerScreenReceiver() {
        screenStatusReceiver = new ScreenStatusReceiver();
        IntentFilter screenIntentFilter = new IntentFilter();
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenStatusReceiver, screenIntentFilter);
    }

    /**
     * Logs the battery optimization state.
     */
    private void checkBatteryOptimization() {
        // Only logs the state; nothing is requested from the user.
        if (!BatteryUtils.isIgnoringBatteryOptimizations(MainActivity.this)) {
            Logger.e("\u672a\u5f00\u542f\u7535\u6c60\u4f18\u5316");
        } else {
            Logger.e("\u5df2\u5f00\u542f\u7535\u6c60\u4f18\u5316");
        }
    }

    /**
     * Held so that the positive button can also close the dialog it belongs to.
     */
    private AlertDialog alertDialog = null;

    /**
     * Asks for confirmation and clears the WebView cache.
     */
    private void clearCache() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
        dialog.setMessage("\u786e\u5b9a\u8981\u6e05\u7406APP\u6240\u6709\u5185\u5b58\u5417\uff1f");
        dialog.setPositiveButton("确定", (dialogInterface, i) -> {
            // Clears the WebView cache, disk files included, and the form data, then runs the
            // page's clearAll() through a javascript: URL.
            webView.clearCache(true);
            webView.clearFormData();
            webView.loadUrl("javascript:clearAll()");
            dialogInterface.dismiss();
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        });
        dialog.setNegativeButton("取消", (dialogInterface, i) -> dialogInterface.dismiss());
        alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Asks whether to quit after the privacy agreement was declined.
     */
    private void showExitDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(MainActivity.this);
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.setTitle("");
        builder.setMessage("\u4e0d\u540c\u610f\u5c06\u9000\u51fa\u5e94\u7528\uff0c\u786e\u8ba4\u9000\u51fa");
        builder.setPositiveText("");
        builder.setNegativeText("");
        builder.setButtonListener(new CommonDialog.DialogButtonListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                // Ends the whole process, not just this activity.
                android.os.Process.killProcess(android.os.Process.myPid());
                finish();
            }

            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Handles results of the photo, album, scan and settings screens.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 6 belongs to the web file chooser. This block does not return, so the
        // result-code branches below also run, and they act only where a request code matches.
        super.onActivityResult(requestCode, resultCode, data);
        // 6: file chooser opened by the web page
        if (requestCode == 6) {
            // Nothing to answer when neither chooser callback is waiting.
            if (uploadMessage == null && filePathCallback == null) {
                return;
            }
            Uri chosenUri = null;
            // Only an OK result with data supplies a Uri; otherwise the single-Uri callback
            // receives null.
            if (data != null && resultCode == MainActivity.RESULT_OK) {
                chosenUri = data.getData();
            }
            // The array callback takes precedence and builds its own answer, including the camera
            // case where the data is empty.
            if (filePathCallback != null) {
                handleFileChooserResult(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(chosenUri);
                uploadMessage = null;
            }
        }
        if (resultCode == MainActivity.RESULT_OK) {
            if (data != null) {
                // Camera screens leave their base64 output and timestamp in WeakCache instead of
                // the Intent. An empty image still produces a result, marked with the failed
                // status.
                if (requestCode == Constants.REQUEST_CODE_CAMERA || requestCode == Constants.REQUEST_CODE_TAKE_PICTURE) {
                    imageData = (String) WeakCache.getInstance().get(WeakCache.KEY_BASE64_DATA);
                    Object time = WeakCache.getInstance().get(WeakCache.KEY_TIMESTAMP);
                    createTime = time != null ? (long) time : System.currentTimeMillis();
                    String resultStr;
                    if (TextUtils.isEmpty(imageData)) {
                        resultStr = JsonUtil.toJsonString(new String[]{"imageData", "createTime", "status"}, new Object[]{imageData, createTime, ResultCodes.CODE_FAILED});
                    } else {
                        resultStr = JsonUtil.toJsonString(new String[]{"imageData", "createTime", "status"}, new Object[]{imageData, createTime, ResultCodes.CODE_SUCCEED});

                    }
                    try {
                        resolveAction(new JSONObject(resultStr));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == Constants.REQUEST_CODE_ALBUM) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // Defaults to now. On API 26 and later it is replaced by the file's
                        // creation time when the real path resolves and its attributes can be
                        // read.
                        long fileCreateTime = System.currentTimeMillis();
                        String filePath = UriUtil.getRealPath(MainActivity.this, uri);
                        File file = filePath == null ? null : new File(filePath);
                        if (file != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            try {
                                Path tempFilePath = file.toPath();
                                BasicFileAttributes attrs = Files.readAttributes(tempFilePath, BasicFileAttributes.class);
                                FileTime time = attrs.creationTime();
                                fileCreateTime = time.toMillis();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        Bitmap bitmap = ImageUtils.loadBitmapFromUri(this, uri);
                        // Without a file path the EXIF rotation cannot be read, so 0 is used and
                        // the bitmap is kept as loaded.
                        int orientation = filePath == null ? 0 : ImageUtils.getExifRotation(filePath);
                        Bitmap rotatedBitmap = ImageUtils.rotateBitmap(orientation, bitmap);
                        if (rotatedBitmap != null) {
                            // Encoded with rotation 0 because the bitmap has already been rotated.
                            imageData = ImageUtils.rotateAndEncode(rotatedBitmap, 0);
                            ImageUtils.recycleBitmaps(new Bitmap[]{});
                            String resultStr = JsonUtil.toJsonString(new String[]{"imageData", "createTime", "status"}, new Object[]{imageData, fileCreateTime, ResultCodes.CODE_SUCCEED});
                            try {
                                resolveAction(new JSONObject(resultStr));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A null bitmap is reported as failed, with empty image data but with
                            // the time found above.
                            String resultStr = JsonUtil.toJsonString(new String[]{"imageData", "createTime", "status"}, new Object[]{"", fileCreateTime, ResultCodes.CODE_FAILED});
                            try {
                                resolveAction(new JSONObject(resultStr));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (requestCode == Constants.REQUEST_CODE_QR_CODE_SCAN) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // The scanner returns its text under result_string and its outcome under
                        // result_type; a type that is neither success nor failed sends nothing to
                        // the page.
                        String result = bundle.getString("result_string");
                        int type = bundle.getInt("result_type");
                        if (type == QrCodeActivity.RESULT_SUCCESS) {
                            JSONObject resultStr = JsonUtil.toJsonObject(new String[]{"status", "qrCodeData"}, new Object[]{ResultCodes.CODE_SUCCEED, result});
                            resolveAction(resultStr);
                        } else if (bundle.getInt("result_type") == QrCodeActivity.RESULT_FAILED) {
                            Toast.makeText(MainActivity.this, "", Toast.LENGTH_SHORT).show();
                            JSONObject resultStr = JsonUtil.toJsonObject(new String[]{"status", "qrCodeData"}, new Object[]{ResultCodes.CODE_FAILED, result});
                            resolveAction(resultStr);
                        }
                    } else {
                        Log.e("h5log", "bundle is null");
                    }
                } else if (requestCode == Constants.REQUEST_CODE_QR_CODE_ALBUM) {
                    Uri uri = data.getData();
                    // Resolving the path or decoding the image may throw; any exception is
                    // reported to the page as a failure with empty qrCodeData.
                    try {
                        // Decode a QR code from the chosen image
                        CodeUtils.analyzeBitmap(UriUtil.getRealPath(this, uri), new CodeUtils.AnalyzeCallback() {
                            @Override
                            public void onAnalyzeSuccess(Bitmap bmp, String result) {
                                JSONObject resultStr = JsonUtil.toJsonObject(new String[]{"status", "qrCodeData"}, new Object[]{ResultCodes.CODE_SUCCEED, result});
                                resolveAction(resultStr);
                            }

                            @Override
                            public void onAnalyzeFailed() {
                                Toast.makeText(MainActivity.this, "", Toast.LENGTH_SHORT).show();
                                JSONObject resultStr = JsonUtil.toJsonObject(new String[]{"status", "qrCodeData"}, new Object[]{ResultCodes.CODE_FAILED, ""});
                                resolveAction(resultStr);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        String resultStr = JsonUtil.toJsonString(new String[]{"status", "qrCodeData"}, new Object[]{ResultCodes.CODE_FAILED, ""});
                        resolveAction(resultStr);
                    }
                }
            } else {
                Log.e("h5log", "data is null");
            }
        } else if (resultCode == Constants.ACTIVITY_RESULT_SKIP) {
            // A skip result is sent with the skip status whatever the request code was.
            JSONObject resultStr = JsonUtil.toJsonObject(new String[]{"status", "imageData"}, new Object[]{ResultCodes.CODE_SKIP, ""});
            resolveAction(resultStr);
        } else if (resultCode == MainActivity.RESULT_CANCELED) {
            // A cancelled camera or album screen reports cancel with empty imageData; a cancelled
            // scan reports cancel with empty qrCodeData.
            if (requestCode == Constants.REQUEST_CODE_CAMERA || requestCode == Constants.REQUEST_CODE_ALBUM || requestCode == Constants.REQUEST_CODE_TAKE_PICTURE) {
                JSONObject resultStr = JsonUtil.toJsonObject(new String[]{"status", "imageData"}, new Object[]{ResultCodes.CODE_CANCEL, ""});
                resolveAction(resultStr);
            } else if (requestCode == Constants.REQUEST_CODE_QR_CODE_SCAN) {
                JSONObject resultStr = JsonUtil.toJsonObject(new String[]{"status", "qrCodeData"}, new Object[]{ResultCodes.CODE_CANCEL, ""});
                resolveAction(resultStr);
            } else if (requestCode == 1000) {
                checkClockInPermissions(false, true);
            } else if (requestCode == 1001) {
                checkClockInPermissions(true, false);
            }

        }
    }

    /**
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard stays hidden at start, and the window resizes when it opens so that inputs
        // in the page are not covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_main);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        boolean isLight = true;
        boolean isFull = true;
        // With isFull true the bar is transparent and content runs behind it, so the white colour
        // resource is not used; dark icons stay readable on a light page.
        setStatusBar(isFull, isLight, R.color.white);
        bindViews();
        // Set before the consent check because initAfterPrivacy and webViewClient both read it.
        homeUrl = "http://app.example/qybapp";

        loadingDialog = new SimpleDialog.Builder(MainActivity.this).create();
        // Only the stored value "1" skips the dialog; the default "0" or any other value shows it.
        if (TextUtils.equals(SharedPrefs.getInstance(MainActivity.this).getString("is_agree_privacy", "0"), "1")) {
            initAfterPrivacy(homeUrl);
        } else {
            showPrivacyDialog();
        }

        // Registered on every launch, even while consent is pending; onDestroy unregisters it.
        EventBus.getInstance().register(this);
        // Bluetooth clock-in events are delivered on the main thread through blueToothCallback.
        ActivityWatcher.getInstance().subscribe(MainActivity.this, AndroidSchedulers.mainThread(), blueToothCallback);
    }


    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loads a blank page and clears history, then detaches the view from its parent before
            // destroy() so that the container no longer holds it.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        EventBus.getInstance().unregister(this);

        // Receivers are registered only after a clock-in check passes, so each is unregistered
        // only when its field was set.
        if (screenStatusReceiver != null) {
            unregisterReceiver(screenStatusReceiver);
        }
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }

        // Stops step counting, clock-in settings, the clock-in service and MQTT.
        StepController.getInstance().stopService();
        ClockInSettings.getInstance().stopClockIn();
        stopClockInService();
        MQTTManager.getInstance().stop();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history, except on the exact home URL. There, as when no
        // history exists, back goes to the double-press exit. Example: open page A, then home;
        // back on home starts the exit window even though history exists.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                String currentUrl = webView.getUrl();
                Logger.e("currentUrl : " + currentUrl);
                if (currentUrl.equals(homeUrl)) {
                    handleBackPress();
                } else {
                    webView.goBack();
                }
            } else {
                handleBackPress();
            }
            // The back key is always consumed; other keys return false without calling super.
            return true;
        }
        return false;
    }

    /**
     * Handles the result of a runtime permission request.
     *
     * @param requestCode  request code
     * @param permissions  requested permissions
     * @param grantResults grant results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for request code 100 moves on to the XXPermissions request; a denial, or
        // any other request code, shows the tip dialog.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestPermissions();
        } else {
            showTipDialog(MainActivity.this, "\u9700\u8981\u83b7\u53d6\u8bbe\u5907\u7f16\u53f7\uff0c\u8bf7\u5728\u8bbe\u7f6e->\u5e94\u7528\u6743\u9650\u7ba1\u7406\u4e2d\u5fc3\u6253\u5f00\u793a\u4f8b\u5e94\u7528APP\u7535\u8bdd\u6743\u9650\uff0c\u5426\u5219\u65e0\u6cd5\u4f7f\u7528\u6253\u5361\u529f\u80fd");
        }
    }

    /**
     * Initializes the page and SDKs once the privacy agreement is accepted.
     *
     * @param url
     */
    private void initAfterPrivacy(String url) {
        // The WebView comes first so the page starts loading, then the SDKs and the token request,
        // then log clean-up on an io thread.
        initWebView(url);
        initSdks();
        clearOldFiles();
    }

    /**
     * Fetches the video access token from the server.
     */
    private void fetchAccessToken() {
        EasyHttp.get("/itbgp/videoDev/getYSAccessToken").execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    // Only status "1" with a DataList object yields a token. A missing DataList
                    // applies nothing, and unparseable text only prints the exception.
                    if (TextUtils.equals("1", responseObj.optString("status"))) {
                        JSONObject dataObj = responseObj.optJSONObject("DataList");
                        if (dataObj != null) {
                            String accessToken = dataObj.optString("accessToken");
                            if (!TextUtils.isEmpty(accessToken)) {
                                // Only a non-empty token is cached; applyAccessToken falls back to
                                // the cache when it receives an empty one.
                                SharedPrefs.getInstance(MainActivity.this).put("key_access_token", accessToken);
                            }
                            applyAccessToken(accessToken);
                        }
                    } else {
                        applyAccessToken(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(@NonNull ApiException e) {
                // A network or API failure falls back to the cached token.
                applyAccessToken(null);
            }
        });
    }

    public void onEnterPage(String data) {
        // Only the page name clockIn changes state; entering any other page is ignored.
        EnterPage enterPage = GsonProvider.getGson().fromJson(data, EnterPage.class);
        if (TextUtils.equals(enterPage.getPage(), "clockIn")) {
            inClockInPage = true;
            // The no-remind choice silences the prompt only while all location and motion
            // permissions are granted; if one is missing, the dialog comes back.
            if (KeepLiveFlags.instance.isNoRemind() && !isLocationOrMotionPermissionMissing()) {
                Logger.e("\u7528\u6237\u70b9\u51fb\u4e86\u4e0d\u518d\u63d0\u9192\u6309\u94ae,\u5e76\u4e14\u5df2\u7ecf\u6709\u4e86\u6d3b\u52a8\u6b65\u6570\u548c\u5b9a\u4f4d\u6743\u9650,\u65e0\u6cd5\u8fdb\u5165\u6743\u9650\u8bbe\u7f6e\u9875\u9762");
                return;
            }
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage("\u7531\u4e8e\u60a8\u5f53\u524d\u7684\u64cd\u4f5c\u7cfb\u7edf\u7248\u672c\u4f1a\u7ba1\u63a7\u540e\u53f0\u8bbe\u7f6e\uff0c\u53ef\u80fd\u4f1a\u5728\u540e\u53f0\u8fd0\u884c\u8fc7\u7a0b\u4e2d\u8bef\u6740\u793a\u4f8b\u5e94\u7528\u8fdb\u7a0b\uff0c\u8bf7\u60a8\u5f00\u542f\u76f8\u5173\u6743\u9650\u4ee5\u4fdd\u8bc1\u793a\u4f8b\u5e94\u7528\u6b63\u5e38\u8fd0\u884c")
                    .setPositiveButton("去设置", (dialog, which) -> {
                        dialog.dismiss();
                        // The positive button opens PermissionActivity. The neutral button stores
                        // no-remind in KeepLiveFlags, and both it and the negative button show a
                        // warning toast.
                        startActivity(new Intent(this, PermissionActivity.class));
                    })
                    .setNeutralButton("不再提醒", (dialog, which) -> {
                        ToastUtils.showShort("\u4e0d\u8bbe\u7f6e\u6743\u9650\u53ef\u80fd\u5bfc\u81f4\u65e0\u6cd5\u6b63\u786e\u6253\u5361");
                        KeepLiveFlags.instance.setNoRemind(true);
                        dialog.dismiss();
                    })
                    .setNegativeButton("取消", (dialog, which) -> {
                        ToastUtils.showShort("\u4e0d\u8bbe\u7f6e\u6743\u9650\u53ef\u80fd\u5bfc\u81f4\u65e0\u6cd5\u6b63\u786e\u6253\u5361");
                        dialog.dismiss();
                    })
                    .setCancelable(false);
            alertDialog.show();
        }
    }

    public void onLeavePage(String data) {
        LeavePage leavePage = GsonProvider.getGson().fromJson(data, LeavePage.class);
        if (TextUtils.equals(leavePage.getPage(), "clockIn")) {
            // Stops Bluetooth events from reaching the page; leaving other pages leaves the flag
            // alone.
            inClockInPage = false;
        }
    }

    /**
     * Applies the clock-in area configuration sent by the H5 page.
     *
     * @param data
     */
    public void onClockInConfig(String data) {
        // Null input is ignored. Only deviceConfig "1" turns anything on; any other value leaves
        // clock-in as it is.
        ClockInArea clockInArea = new Gson().fromJson(data, ClockInArea.class);
        if (clockInArea != null) {
            try {
                if (TextUtils.equals("1", clockInArea.getDeviceConfig())) {
                    if (!clockInStarted) {
                        // Skipped while the service runs, so repeated configs only refresh the
                        // areas.
                        startBlueToothClockIn();
                    }
                    List<ClockInArea.BlueTooth> blueToothList = clockInArea.getBlueToothList();

                    // autoArea is JSON array text. ClockInManager receives the points and the
                    // Bluetooth list, ClockInFence the points alone; both receive null when the
                    // text is empty.
                    if (!TextUtils.isEmpty(clockInArea.getAutoArea())) {
                        // Malformed text throws here and skips everything below, including the
                        // step counter.
                        JSONArray points = new JSONArray(clockInArea.getAutoArea());
                        ClockInManager.getInstance().setAreaConfig(points, blueToothList);
                        ClockInFence.parseFence(points);
                    } else {
                        ClockInManager.getInstance().setAreaConfig(null, blueToothList);
                        ClockInFence.parseFence(null);
                    }
                    // Step counting starts only with the activity recognition permission; without
                    // it the case is only logged.
                    if (hasMotionPermission()) {
                        StepController.getInstance().startService();
                    } else {
                        Logger.e("\u8fd0\u52a8\u6743\u9650\u672a\u5f00\u542f\uff0c\u8ba1\u6b65\u5668\u670d\u52a1\u672a\u542f\u52a8\uff01\uff01\uff01");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs model, brand and OS release; called after the device-id permissions are granted.
     */
    private void logDeviceInfo() {
        Logger.e("" + android.os.Build.MODEL + "\uff0c\u624b\u673a\u54c1\u724c\uff1a" + android.os.Build.BRAND + "\uff0c\u624b\u673a\u7cfb\u7edf\u7248\u672c\uff1a" + android.os.Build.VERSION.RELEASE);
    }

    /**
     * Stops Bluetooth clock-in.
     */
    public void onClockInStop() {
        // Stops the service and clears the flag so that a later config can start clock-in again,
        // then turns off ClockInManager debug.
        stopClockInService();
        clockInStarted = false;
        ClockInManager.getInstance().setDebugEnabled(false);
    }

    /**
     * Passes the access token, or the cached one, to EZOpenSDK.
     *
     * @param token
     */
    private void applyAccessToken(String token) {
        // A null or empty token means the cached one is used. If the cache is empty too, a toast
        // is shown and EZOpenSDK keeps whatever token it had.
        if (TextUtils.isEmpty(token)) {
            String accessToken = SharedPrefs.getInstance(MainActivity.this).getString("key_access_token");
            if (TextUtils.isEmpty(accessToken)) {
                showToast("");
            } else {
                Logger.e("");
                EZOpenSDK.getInstance().setAccessToken(accessToken);

            }
        } else {
            EZOpenSDK.getInstance().setAccessToken(token);
        }
    }

    /**
     * Sends the privacy agreement status to the H5 page.
     */
    public void sendPrivacyStatus() {
        // Defaults to "0" when consent was never stored.
        String agreeStatus = SharedPrefs.getInstance(MainActivity.this).getString("is_agree_privacy", "0");
        String resultStr = JsonUtil.toJsonString(new String[]{"isAgree", "createTime", "status"}, new Object[]{agreeStatus, System.currentTimeMillis(), ResultCodes.CODE_SUCCEED});
        Log.i("TAG", "\u662f\u5426\u6388\u6743\u8fd4\u56de:" + resultStr);
        try {
            JSONObject privacyResultObj = new JSONObject(resultStr);
            // Posted to the UI thread so this method works from any thread, because resolveAction
            // posts to the WebView.
            runOnUiThread(() -> {
                resolveAction(privacyResultObj);
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showToast(String text) {
        // runOnUiThread lets the network and chooser callbacks show a toast from any thread.
        runOnUiThread(() -> Toast.makeText(MainActivity.this, text, Toast.LENGTH_SHORT).show());
    }

    /**
     * Checks the motion permission.
     *
     * @return
     */
    private boolean hasMotionPermission() {
        return XXPermissions.isGranted(MainActivity.this, Permission.ACTIVITY_RECOGNITION);
    }

    /**
     * Press back twice within two seconds to exit.
     */
    private void handleBackPress() {
        // A first press opens a two-second window; a second press inside it ends the process with
        // System.exit. Example: presses at 0 ms and 1500 ms exit, but presses at 0 ms and 2500 ms
        // only open a new window.
        if (!backPressed) {
            backPressed = true;
            Toast.makeText(MainActivity.this, "\u518d\u6309\u4e00\u6b21\u9000\u51fa", Toast.LENGTH_SHORT).show();
            // Each first press starts a new Timer thread, which clears the flag after 2000 ms.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    backPressed = false;
                }
            }, 2000);
        } else {
            System.exit(0);
        }
    }

    /**
     * Starts Bluetooth clock-in when the permissions are granted.
     */
    private void startBlueToothClockIn() {
        // Missing permissions stop here with a tip. clockInStarted stays false, so the next config
        // tries again.
        if (isLocationOrMotionPermissionMissing()) {
            Logger.e("\u6743\u9650\u4e0d\u8db3\u65e0\u6cd5\u5f00\u542f\u84dd\u7259\u6253\u5361\u670d\u52a1");
            showTipDialog(MainActivity.this, "\u8bf7\u524d\u5f80\u6743\u9650\u8bbe\u7f6e\u9875\u9762\u5f00\u542f\u76f8\u5173\u6743\u9650\uff0c\u5426\u5219\u65e0\u6cd5\u4f7f\u7528\u6253\u5361\u529f\u80fd");
            return;
        }
        // This first check may prompt for either switch.
        checkClockInPermissions(true, true);
    }

    /**
     * Requests the permissions needed to read the device number.
     */
    public void checkPermissions() {
        // Public entry that runs the XXPermissions request for the device number.
        requestPermissions();
    }

    /**
     * Sends the device number and the current location to the H5 page.
     */
    public void sendLocationInfo() {
        // If this is null, putOpt leaves deviceNumber out of the object.
        String deviceNumber = MqttTopics.getDeviceNumber();
        LocationInfo locationInfo = LocationTracker.getInstance().getLocationInfo();
        Map<String, Object> locationInfoMap = new HashMap<>();
        locationInfoMap.put("longitude", locationInfo.getLongitude());
        locationInfoMap.put("latitude", locationInfo.getLatitude());
        locationInfoMap.put("address", locationInfo.getAddress());
        locationInfoMap.put("time", locationInfo.getTime());

        JSONObject locationInfoObj = null;
        JSONObject locationObj = null;
        try {
            locationInfoObj = new JSONObject(locationInfoMap);

            locationObj = new JSONObject();
            locationObj.putOpt("deviceNumber", deviceNumber);
            locationObj.putOpt("location", locationInfoObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If building fails before locationObj is created, resolveAction receives null and only
        // logs.
        resolveAction(locationObj);
    }

    private void loadDeviceId() {
        // The serial is read on an io thread and handled on the main thread. The stream never
        // completes, and the kept disposable lets onDestroy stop it.
        disposable = Observable.<String>create(emitter -> emitter.onNext(DeviceSnHelper.getDeviceSn(ItbgpApplication.getAppContext())))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sn -> {
                    String deviceId = "";
                    // An empty serial falls back to BluetoothDeviceId, so a device number is sent
                    // either way.
                    if (TextUtils.isEmpty(sn)) {
                        deviceId = BluetoothDeviceId.getDeviceId(ItbgpApplication.getAppContext());
                        Logger.e("");
                    } else {
                        Logger.e("" + sn);
                        deviceId = sn;
                    }
                    sendDeviceNumber(deviceId);
                });
    }

    /**
     * Handles the result of the device number permission request.
     *
     * @param permissions requested permissions
     * @param isAll       whether all permissions were granted
     */
    public void onDeviceIdPermission(List permissions, boolean isAll) {
        // With all permissions granted, a stored id is reused and only a missing one triggers the
        // lookup; either way sendDeviceNumber stores and sends it.
        if (isAll) {
            String deviceId = SPUtils.getInstance().getString("key_device_id");
            if (TextUtils.isEmpty(deviceId)) {
                loadDeviceId();
            } else {
                Logger.e("" + deviceId);
                sendDeviceNumber(deviceId);
            }
            logDeviceInfo();
        } else {
            showTipDialog(MainActivity.this, "\u9700\u8981\u83b7\u53d6\u8bbe\u5907\u7f16\u53f7\uff0c\u8bf7\u5728\u8bbe\u7f6e->\u5e94\u7528\u6743\u9650\u7ba1\u7406\u4e2d\u5fc3\u6253\u5f00\u793a\u4f8b\u5e94\u7528APP\u7535\u8bdd\u6743\u9650\uff0c\u5426\u5219\u65e0\u6cd5\u4f7f\u7528\u6253\u5361\u529f\u80fd");
        }
    }

    /**
     * Checks location and Bluetooth, then starts clock-in.
     *
     * @param openLocation  ask to turn on location if it is off
     * @param openBluetooth ask to turn on Bluetooth if it is off
     */
    private void checkClockInPermissions(boolean openLocation, boolean openBluetooth) {
        // Location is checked before Bluetooth, so one call prompts for at most one switch. The
        // settings screens return with codes 1000 and 1001, and onActivityResult runs this check
        // again.
        if (!LocationChecker.isLocationEnabled(this)) {
            if (openLocation) {
                showConfirmDialog(this, "", getAppLabel(this) + "\u8bf7\u6c42\u6253\u5f00\u5b9a\u4f4d/\u84dd\u7259\uff0c\u662f\u5426\u5141\u8bb8", "允许", (dialog, which) -> {
                    dialog.dismiss();
                    LocationChecker.openLocationSettings(this, 1000);
                }, "拒绝", (dialog, which) -> dialog.dismiss());
            } else {
                Toast.makeText(MainActivity.this, "\u5b9a\u4f4d\u672a\u6253\u5f00\u65e0\u6cd5\u6b63\u5e38\u6253\u5f00", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // When ensureEnabled returns false, openBluetooth decides between the prompt and a toast.
        if (!BluetoothUtils.ensureEnabled()) {
            if (openBluetooth) {
                showConfirmDialog(this, "", getAppLabel(this) + "\u8bf7\u6c42\u6253\u5f00\u5b9a\u4f4d/\u84dd\u7259\uff0c\u662f\u5426\u5141\u8bb8", "允许", (dialog, which) -> {
                    dialog.dismiss();
                    BluetoothUtils.openBluetoothSettings(this, 1001);
                }, "拒绝", (dialog, which) -> dialog.dismiss());
            } else {
                Toast.makeText(MainActivity.this, "\u84dd\u7259\u672a\u6253\u5f00\u65e0\u6cd5\u6b63\u5e38\u6253\u5f00", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Every check passed: start the service, log the battery state and register each receiver
        // the first time only.
        startClockInService();
        checkBatteryOptimization();
        if (screenStatusReceiver == null) {
            registerScreenReceiver();
        }
        if (networkReceiver == null) {
            registerNetworkReceiver();
        }
    }

    /**
     * Configures the status bar.
     *
     * @param isFullScreen      lay the content out behind a transparent status bar
     * @param isChangeTextColor use dark status bar icons
     * @param bgColor           status bar color resource
     */
    private void setStatusBar(boolean isFullScreen, boolean isChangeTextColor, int bgColor) {
        // Below API 23 nothing changes, since the light-icon flag needs that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Example: full screen with dark icons gives LIGHT_STATUS_BAR | LAYOUT_FULLSCREEN and
            // a transparent bar; with both flags false it gives 0 and the bgColor resource.
            decorView.setSystemUiVisibility((isChangeTextColor ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0)
                    | (isFullScreen ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : 0));
            window.setStatusBarColor(isFullScreen ? android.graphics.Color.TRANSPARENT : ContextCompat.getColor(this, bgColor));
        }
    }

    /**
     * Calls resolveAction on the H5 page.
     *
     * @param data data passed to the page
     */
    private void resolveAction(Object data) {
        // Action, user data and token come from BaseActivity statics. If any of them is empty, or
        // data is null, the result is dropped after a log line.
        String action = BaseActivity.appKey;
        if (TextUtils.isEmpty(action)) {
            Log.e("h5log", "action is null");
            return;
        }
        if (data == null) {
            Log.e("h5log", "data is null");
            return;
        }
        String userData = BaseActivity.appSecret;
        if (TextUtils.isEmpty(userData)) {
            Log.e("h5log", "userData is null");
            return;
        }
        String token = BaseActivity.appToken;
        if (TextUtils.isEmpty(token)) {
            Log.e("h5log", "");
            return;
        }
        try {
            // userData must be JSON object text; if it is not, the exception is printed and
            // nothing reaches the page.
            JSONObject userDataObj = new JSONObject(userData);
            // The result is inserted unquoted, so the page receives an object holding the token
            // under H5_PARAM_ID plus the keys action, data and userData, unlike the quoted string
            // sent to clockInSuccess.
            String result = JsonUtil.toJsonString(new String[]{Constants.H5_PARAM_ID, "action", "data", "userData"}, new Object[]{token, action, data, userDataObj});
            String resultAction = "resolveAction(" + result + ")";
            Logger.logWithTag("h5log", "h5 resultAction : " + resultAction);
            // The script is given to MediaSaver.save before the WebView check, so it is saved even
            // when no WebView exists.
            MediaSaver.save(resultAction, MainActivity.this);
            if (webView != null) {
                webView.post(() -> webView.evaluateJavascript(resultAction, value -> Log.e("h5log", "h5 value : " + value)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void registerNotifyMessage() {
    }

    /**
     * Called by the bridge when the page stores an agreement other than "0": nothing more to do.
     */
    public void doNothing() {
    }


    /**
     * Reached only for the array callback; a non-OK result sends null, which the WebView takes as
     * no selection.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == 6) {
            if (filePathCallback == null) {
                return;
            }
            Uri[] result = null;
            if (resultCode == RESULT_OK) {
                showToast("\u6b63\u5728\u4e0a\u4f20\uff0c\u8bf7\u7a0d\u540e\u2026\u2026");
                // No data means the photo was taken into cameraUri
                if (intent == null || intent.getData() == null && intent.getClipData() == null) {
                    // && binds tighter than ||, so this case covers no Intent at all, or an Intent
                    // with neither data nor clip data.
                    result = new Uri[]{cameraUri};
                } else {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    // Several picks arrive as ClipData, one Uri per item.
                    if (clipData != null) {
                        result = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            result[i] = item.getUri();
                        }
                    }
                    // When both exist, the data string replaces the clip array with a single Uri.
                    if (dataString != null) {
                        result = new Uri[]{Uri.parse(dataString)};
                    }
                }
            } else {
                showToast("\u6ca1\u6709\u9009\u62e9\u56fe\u7247\uff01");
            }
            // Answered once and then cleared, so the WebView can open a chooser again.
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;

        }
    }

    /**
     * Shows a tip dialog.
     */
    private void showTipDialog(Context context, String msg) {
        // Cannot be cancelled by back or an outside tap; only the message is set here.
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(context);
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.setMessage(msg);
        builder.create().show();
    }

    /**
     * Shows a confirmation dialog.
     */
    private void showConfirmDialog(Context context, String title, String msg,
                                   String posTxt, DialogInterface.OnClickListener posListener,
                                   String negTxt, DialogInterface.OnClickListener negListener) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(posTxt, posListener)
                .setNegativeButton(negTxt, negListener);
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Returns the application label.
     *
     * @param context context
     * @return application label
     */
    private String getAppLabel(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A failed package lookup returns empty text; otherwise the label resource is resolved.
        if (packageInfo == null) {
            return "";
        } else {
            return context.getResources().getString(packageInfo.applicationInfo.labelRes);
        }
    }

}
