/*
 * Exposes native features to JavaScript running in a WebView: the page calls the annotated
 * methods, which open video, camera, gallery, QR, dialer and browser screens or forward events to
 * the hosting activity. Most feature calls go through the same permission gate. hasPermissions
 * checks the current grant, and a SharedPrefs timestamp keyed by the permission name records the
 * last denial. For 48 hours after a denial the user gets a settings tip dialog instead of a new
 * system prompt. WebView and dialog work is posted through mainHandler, and commitAction is a
 * string-keyed dispatcher that stores the token, key and secret in static BaseActivity fields
 * before it branches.
 */
package com.dalvoza.itbgp.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.blankj.utilcode.util.ToastUtils;
import com.dalvoza.common.log.Logger;
import com.dalvoza.itbgp.base.BaseActivity;
import com.dalvoza.itbgp.base.Constants;
import com.dalvoza.itbgp.bean.CameraInfoBean;
import com.dalvoza.itbgp.util.GsonProvider;
import com.dalvoza.itbgp.util.SharedPrefs;
import com.dalvoza.itbgp.ui.CameraActivity;
import com.dalvoza.itbgp.ui.FaceCaptureActivity;
import com.dalvoza.itbgp.ui.LiveVideoActivity;
import com.dalvoza.itbgp.ui.MainActivity;
import com.dalvoza.itbgp.ui.QrCodeActivity;
import com.dalvoza.itbgp.ui.TakePictureActivity;
import com.dalvoza.itbgp.ui.YsLiveVideoActivity;
import com.dalvoza.itbgp.widget.ConfirmDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.PermissionRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class WebJsBridge {
    /**
     * Bound to the main looper so that work queued from bridge calls, which arrive on a background
     * thread, runs where views and dialogs may be touched.
     */
    private Handler mainHandler;

    /**
     * Keeps the WebView for clearStorage and the Activity as the context for every intent,
     * permission request and preference lookup; neither is checked for null here.
     */
    public WebJsBridge(WebView webView, final Activity activity) {
        mainHandler = new Handler(Looper.getMainLooper());
        this.webView = webView;
        this.activity = activity;
    }

    private WebView webView;
    private Activity activity;

    //跳转到视频监控页面
    private void openVideoPage(final String projectData) {
        // The whole parse-and-launch runs on the main thread. Any exception, such as a
        // JSONException from a malformed projectData or a failure in startActivity, is caught
        // below and reported as a short toast.
        mainHandler.post(() -> {
            try {
                JSONObject jsonObject = new JSONObject(projectData);
                // optInt returns 0 when "type" is missing or not numeric, so a payload without it
                // takes the plain-URL branch; values other than 0 and 1 launch nothing.
                int type = jsonObject.optInt("type");
                if (type == 0) {
                    String projectId = jsonObject.optString("projectId");
                    // optString yields an empty string for a missing key, which the url check
                    // below turns into a toast and an early return.
                    String url = jsonObject.optString("url");
                    String vedioMsg = jsonObject.optString("vedioMsg");
                    CameraInfoBean cameraInfoBean = null;
                    // A bad vedioMsg only loses the camera details: the Gson error is caught here
                    // and the screen still opens with the URL alone.
                    if (!TextUtils.isEmpty(vedioMsg)) {
                        try {
                            cameraInfoBean = GsonProvider.getGson().fromJson(vedioMsg, CameraInfoBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Logger.e("projectId -> " + projectId + "\n" + "url -> " + url);
                    if (TextUtils.isEmpty(url)) {
                        ToastUtils.showShort("视频地址为空");
                        return;
                    }
                    Bundle bundle = new Bundle();
                    if (cameraInfoBean != null) {
                        bundle.putSerializable("cameraInfo", cameraInfoBean);
                    }
                    bundle.putString("videoUrl", url);
                    // projectId is added only when present, so the receiving screen must tolerate
                    // its absence.
                    if (!TextUtils.isEmpty(projectId)) {
                        bundle.putString("projectId", projectId);
                    }
                    Intent intent = new Intent(activity, LiveVideoActivity.class);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } else if (1 == type) {
                    // Type 1 passes the four fields as strings, with empty strings for absent
                    // keys; no field is validated before YsLiveVideoActivity starts.
                    String cameraName = jsonObject.optString("cameraName");
                    String channelNo = jsonObject.optString("channelNo");
                    String devSerialNum = jsonObject.optString("devSerialNum");
                    String videoLevel = jsonObject.optString("videoLevel");
                    Bundle bundle = new Bundle();
                    bundle.putString("cameraName", cameraName);
                    bundle.putString("channelNo", channelNo);
                    bundle.putString("devSerialNum", devSerialNum);
                    bundle.putString("videoLevel", videoLevel);
                    Intent intent = new Intent(activity, YsLiveVideoActivity.class);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showShort("发生异常");
            }
        });
    }

    @JavascriptInterface
    public void clearStorage(String msg) {
        Logger.log("清除浏览器缓存");
        if (webView != null)
            mainHandler.post(() -> {
                webView.clearCache(true);
                webView.clearFormData();
                webView.reload();
                ToastUtils.showShort("清理成功");
            });
    }

    @JavascriptInterface
    public void downloadByBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void hkVideo(String url) {
        Logger.e(url);
        // Captured once so that the same instant is used for the 48-hour comparison and, on
        // denial, stored as the new denial time.
        long currentTimeMillis = System.currentTimeMillis();
        boolean hasPermission = hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!hasPermission) {
            long readStorageRequestTime = SharedPrefs.getInstance(activity).getLong(Manifest.permission.READ_EXTERNAL_STORAGE, -1L);
            long writeStorageRequestTime = SharedPrefs.getInstance(activity).getLong(Manifest.permission.WRITE_EXTERNAL_STORAGE, -1L);
            // 48 * 60 * 60 * 1000 = 172,800,000 ms. Example: a denial stored at T and a call at T
            // + 10 h gives 36,000,000 < 172,800,000, so the tip shows and no prompt is made. At T
            // + 49 h the difference exceeds the window and the request below runs again. -1 means
            // no denial is on record.
            if (readStorageRequestTime != -1L && currentTimeMillis - readStorageRequestTime < 48 * 60 * 60 * 1000L) {
                showTipDialog(activity, "用户需要在设置-应用-权限打开存储权限才能正常使用功能");
                return;
            } else if (writeStorageRequestTime != -1L && currentTimeMillis - writeStorageRequestTime < 48 * 60 * 60 * 1000L) {
                showTipDialog(activity, "用户需要在设置-应用-权限打开存储权限才能正常使用功能");
                return;
            }
        }
        // Both callbacks are registered before start() so whichever outcome the request produces
        // finds its handler.
        PermissionRequest request = AndPermission.with(activity).runtime().permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        request.onDenied(denied -> {
            for (String permission : denied) {
                // Only the permissions actually denied get a timestamp, so a later call can be
                // blocked by either storage key on its own.
                SharedPrefs.getInstance(activity).putLong(permission, currentTimeMillis);
            }
            showTipDialog(activity, "用户需要在设置-应用-权限打开相机和存储权限才能正常使用功能");
        });

        // openVideoPage does its work inside a mainHandler post, whichever thread this callback
        // runs on.
        request.onGranted(data -> {
            //跳转到新页面
            openVideoPage(url);
        });
        request.start();
    }

    @JavascriptInterface
    public void selectLocalAlbum() {
        long currentTimeMillis = System.currentTimeMillis();
        boolean hasPermission = hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!hasPermission) {
            long readStorageRequestTime = SharedPrefs.getInstance(activity).getLong(Manifest.permission.READ_EXTERNAL_STORAGE, -1L);
            long writeStorageRequestTime = SharedPrefs.getInstance(activity).getLong(Manifest.permission.WRITE_EXTERNAL_STORAGE, -1L);
            if (readStorageRequestTime != -1L && currentTimeMillis - readStorageRequestTime < 48 * 60 * 60 * 1000L) {
                showTipDialog(activity, "用户需要在设置-应用-权限打开存储权限才能正常使用功能");
                return;
            } else if (writeStorageRequestTime != -1L && currentTimeMillis - writeStorageRequestTime < 48 * 60 * 60 * 1000L) {
                showTipDialog(activity, "用户需要在设置-应用-权限打开存储权限才能正常使用功能");
                return;
            }
        }
        PermissionRequest request = AndPermission.with(activity).runtime().permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        request.onDenied(denied -> {
            for (String permission : denied) {
                SharedPrefs.getInstance(activity).putLong(permission, currentTimeMillis);
            }
            showTipDialog(activity, "用户需要在设置-应用-权限打开存储权限才能正常使用功能");
        });

        request.onGranted(data -> {
            Intent getAlbum = new Intent();
            getAlbum.setAction(Intent.ACTION_PICK);
            // ACTION_PICK on the external images URI lets the user choose one image from the media
            // store.
            getAlbum.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(getAlbum, Constants.REQUEST_CODE_ALBUM);
        });
        request.start();
    }

    @JavascriptInterface
    public void versionUpdate(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void commitAction(String appToken, String appKey, String data, String appSecret) {
        if (TextUtils.isEmpty(appToken)) {
            Log.e("jsdev", "id is null");
            return;
        } else if (TextUtils.isEmpty(appKey)) {
            Log.e("jsdev", "action is null");
            return;
        } else if (TextUtils.isEmpty(data)) {
            Log.e("jsdev", "data is null");
            return;
        } else if (TextUtils.isEmpty(appSecret)) {
            Log.e("jsdev", "userData is null");
            return;
        }
        // A parse failure is logged and leaves jsonObject null. Actions that need it then skip
        // their work, except takePhoto, which still asks for permissions and only logs in its
        // granted callback.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Written before the switch on every call that passes the checks, including unknown keys,
        // so other code reading these statics sees the latest values from the page.
        BaseActivity.appToken = appToken;
        BaseActivity.appKey = appKey;
        BaseActivity.appSecret = appSecret;
        final long currentTimeMillis = System.currentTimeMillis();
        // Lambdas need an effectively final reference; jsonObject is reassigned in the try above,
        // so it is copied here.
        final JSONObject finalJsonObject = jsonObject;
        switch (appKey) {
            case "takePhoto":
                // Three permissions are checked at once; any single missing one sends the flow
                // into the denial-window check.
                boolean hasPermission = hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                if (!hasPermission) {
                    long readStorageRequestTime = SharedPrefs.getInstance(activity).getLong(Manifest.permission.READ_EXTERNAL_STORAGE, -1L);
                    long writeStorageRequestTime = SharedPrefs.getInstance(activity).getLong(Manifest.permission.WRITE_EXTERNAL_STORAGE, -1L);
                    long cameraRequestTime = SharedPrefs.getInstance(activity).getLong(Manifest.permission.CAMERA, -1L);
                    // Checked in the order read, write, camera: the first recent denial decides
                    // which tip is shown, so a storage tip can hide a camera denial.
                    if (readStorageRequestTime != -1L && currentTimeMillis - readStorageRequestTime < 48 * 60 * 60 * 1000L) {
                        showTipDialog(activity, "请在设置->应用权限管理中心打开星河助手存储权限");
                        return;
                    } else if (writeStorageRequestTime != -1L && currentTimeMillis - writeStorageRequestTime < 48 * 60 * 60 * 1000L) {
                        showTipDialog(activity, "请在设置->应用权限管理中心打开星河助手存储权限");
                        return;
                    } else if (cameraRequestTime != -1L && currentTimeMillis - cameraRequestTime < 48 * 60 * 60 * 1000L) {
                        showTipDialog(activity, "请在设置->应用权限管理中心打开星河助手相机权限");
                        return;
                    }
                }
                PermissionRequest request = AndPermission.with(activity).runtime().permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

                request.onDenied(denied -> {
                    for (String permission : denied) {
                        SharedPrefs.getInstance(activity).putLong(permission, currentTimeMillis);
                    }
                    showTipDialog(activity, "请在设置->应用权限管理中心打开星河助手相机和存储权限");
                });

                request.onGranted(granted -> {
                    if (finalJsonObject != null) {
                        // type picks the screen: FaceCaptureActivity with View.VISIBLE and true,
                        // CameraActivity for the front or back of an ID card, or
                        // FaceCaptureActivity with View.GONE and false. A type matching none of
                        // the constants does nothing.
                        int type = finalJsonObject.optInt("type");
                        switch (type) {
                            case Constants.PHOTO_TYPE_FACE_CAPTURE:
                                // 调用人脸抓拍页面
                                FaceCaptureActivity.start(activity, View.VISIBLE, true);
                                break;
                            case Constants.PHOTO_TYPE_ID_CARD_FRONT:
                                CameraActivity.start(activity, Constants.TYPE_ID_CARD_FRONT, false);
                                break;
                            case Constants.PHOTO_TYPE_ID_CARD_BACK:
                                CameraActivity.start(activity, Constants.TYPE_ID_CARD_BACK, false);
                                break;
                            case Constants.PHOTO_TYPE_ORIGIN:
                                FaceCaptureActivity.start(activity, View.GONE, false);
                                break;
                        }
                    } else {
                        Log.e("jsdev", "jsonObject is null");
                    }
                });
                request.start();
                break;
            case "selectPhotoFromGallery":
                // Only TYPE_SELECT_GALLERY_ORIGIN is handled; other types and a null payload end
                // the case silently. The rest repeats selectLocalAlbum's gate and picker.
                if (jsonObject != null) {
                    int type = jsonObject.optInt("type");
                    if (type == Constants.TYPE_SELECT_GALLERY_ORIGIN) {
                        boolean hasStoragePermission = hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (!hasStoragePermission) {
                            long readStorageRequestTime = SharedPrefs.getInstance(activity).getLong(Manifest.permission.READ_EXTERNAL_STORAGE, -1L);
                            long writeStorageRequestTime = SharedPrefs.getInstance(activity).getLong(Manifest.permission.WRITE_EXTERNAL_STORAGE, -1L);
                            if (readStorageRequestTime != -1L && currentTimeMillis - readStorageRequestTime < 48 * 60 * 60 * 1000L) {
                                showTipDialog(activity, "请在设置->应用权限管理中心打开星河助手存储权限");
                                return;
                            } else if (writeStorageRequestTime != -1L && currentTimeMillis - writeStorageRequestTime < 48 * 60 * 60 * 1000L) {
                                showTipDialog(activity, "请在设置->应用权限管理中心打开星河助手存储权限");
                                return;
                            }
                        }

                        PermissionRequest galleryRequest = AndPermission.with(activity).runtime().permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        galleryRequest.onDenied(denied -> {
                            for (String permission : denied) {
                                SharedPrefs.getInstance(activity).putLong(permission, currentTimeMillis);
                            }
                            showTipDialog(activity, "请在设置->应用权限管理中心打开星河助手存储权限");
                        });
                        galleryRequest.onGranted(granted -> {
                            Intent getAlbum = new Intent();
                            getAlbum.setAction(Intent.ACTION_PICK);
                            getAlbum.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            activity.startActivityForResult(getAlbum, Constants.REQUEST_CODE_ALBUM);
                        });
                        galleryRequest.start();
                    }
                }
                break;
            case "makeCall":
                // The finalJsonObject used in the granted callback is the same object checked for
                // null here.
                if (activity != null && jsonObject != null) {
                    boolean hasCallPermission = hasPermissions(activity, Manifest.permission.CALL_PHONE);
                    if (!hasCallPermission) {
                        long callPhoneRequestTime = SharedPrefs.getInstance(activity).getLong(Manifest.permission.CALL_PHONE, -1L);
                        if (callPhoneRequestTime != -1L && currentTimeMillis - callPhoneRequestTime < 48 * 60 * 60 * 1000L) {
                            showTipDialog(activity, "请在设置->应用权限管理中心打开星河助手电话权限");
                            return;
                        }
                    }

                    PermissionRequest callRequest = AndPermission.with(activity).runtime().permission(Manifest.permission.CALL_PHONE);
                    callRequest.onDenied(denied -> {
                        for (String permission : denied) {
                            SharedPrefs.getInstance(activity).putLong(permission, currentTimeMillis);
                        }
                        showTipDialog(activity, "请在设置->应用权限管理中心打开星河助手电话权限");
                    });
                    callRequest.onGranted(granted -> {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        // ACTION_CALL dials straight away and needs CALL_PHONE, hence the request;
                        // a missing phoneNum yields the bare "tel:" URI.
                        intent.setData(Uri.parse("tel:" + finalJsonObject.optString("phoneNum")));
                        activity.startActivity(intent);
                    });
                    callRequest.start();
                }
                break;
            case "scanQrCode":
                // Only the camera permission is needed, and the payload is not read for this
                // action.
                boolean hasCameraPermission = hasPermissions(activity, Manifest.permission.CAMERA);
                if (!hasCameraPermission) {
                    long cameraPermissionRequestTime = SharedPrefs.getInstance(activity).getLong(Manifest.permission.CAMERA, -1L);
                    if (cameraPermissionRequestTime != -1L && currentTimeMillis - cameraPermissionRequestTime < 48 * 60 * 60 * 1000L) {
                        showTipDialog(activity, "请在设置->应用权限管理中心打开星河助手相机权限");
                        return;
                    }
                }
                PermissionRequest scanRequest = AndPermission.with(activity).runtime().permission(Manifest.permission.CAMERA);
                scanRequest.onDenied(denied -> {
                    for (String permission : denied) {
                        SharedPrefs.getInstance(activity).putLong(permission, currentTimeMillis);
                    }
                    showTipDialog(activity, "请在设置->应用权限管理中心打开星河助手相机权限");
                });
                scanRequest.onGranted(granted -> {
                    // 调用二维码扫描页面
                    QrCodeActivity.start(activity);
                });
                scanRequest.start();
                break;
            case "getLocationFirst"://获取定位
                // Actions that need the host are forwarded only when the activity is a
                // MainActivity; with any other host these calls do nothing.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).sendLocationInfo();
                }
                break;
            case "getLocationManual":
                break;
            case "faceCapture":
                // 选择人脸拍摄
                boolean hasCapturePermissions = hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                if (!hasCapturePermissions) {
                    long readStorageRequestTime = SharedPrefs.getInstance(activity).getLong(Manifest.permission.READ_EXTERNAL_STORAGE, -1L);
                    long writeStorageRequestTime = SharedPrefs.getInstance(activity).getLong(Manifest.permission.WRITE_EXTERNAL_STORAGE, -1L);
                    long cameraRequestTime = SharedPrefs.getInstance(activity).getLong(Manifest.permission.CAMERA, -1L);
                    if (readStorageRequestTime != -1L && currentTimeMillis - readStorageRequestTime < 48 * 60 * 60 * 1000L) {
                        showTipDialog(activity, "请在设置->应用权限管理中心打开星河助手存储权限");
                        return;
                    } else if (writeStorageRequestTime != -1L && currentTimeMillis - writeStorageRequestTime < 48 * 60 * 60 * 1000L) {
                        showTipDialog(activity, "请在设置->应用权限管理中心打开星河助手存储权限");
                        return;
                    } else if (cameraRequestTime != -1L && currentTimeMillis - cameraRequestTime < 48 * 60 * 60 * 1000L) {
                        showTipDialog(activity, "请在设置->应用权限管理中心打开星河助手相机权限");
                        return;
                    }
                }
                PermissionRequest captureRequest = AndPermission.with(activity).runtime().permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                captureRequest.onDenied(denied -> {
                    for (String permission : denied) {
                        SharedPrefs.getInstance(activity).putLong(permission, currentTimeMillis);
                    }
                    showTipDialog(activity, "请在设置->应用权限管理中心打开星河助手相机和存储权限");
                });
                // Uses the same three-permission gate as takePhoto, but the payload is ignored and
                // one fixed screen opens.
                captureRequest.onGranted(granted -> {
                    TakePictureActivity.start(activity, false);
                });
                captureRequest.start();
                break;
            case "judgeAgreePrivacyAgreement":
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).sendPrivacyStatus();
                }
                break;
            case "privacyAgreementAction":
                if (jsonObject != null) {
                    try {
                        // getString throws when isAgree is missing, landing in the catch, so
                        // nothing is stored and the activity stays open.
                        String isAgreePrivacy = jsonObject.getString("isAgree");
                        if (!TextUtils.isEmpty(isAgreePrivacy)) {
                            // The raw string is stored under is_agree_privacy before it is acted
                            // on: "0" finishes the hosting activity, and any other non-empty value
                            // goes to MainActivity.
                            SharedPrefs.getInstance(activity).putString("is_agree_privacy", isAgreePrivacy);
                            if (isAgreePrivacy.equals("0")) {
                                activity.finish();
                            } else {
                                ((MainActivity) activity).doNothing();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "setPointArea":
                if (activity instanceof MainActivity) {
                    // data here is the raw argument string, not the parsed object; the checks at
                    // the top already returned on an empty value, so this test always passes.
                    if (!TextUtils.isEmpty(data)) {
                        Logger.e("获取到point" + data);
                        ((MainActivity) activity).onClockInConfig(data);
                    }
                }
                break;
            case "login":
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).checkPermissions();
                }
                break;
            case "logout":
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onClockInStop();
                }
                break;
            case "enterPage":
                if (activity instanceof MainActivity) {
                    if (!TextUtils.isEmpty(data)) {
                        Logger.e("进入到页面：" + data);
                        ((MainActivity) activity).onEnterPage(data);
                    }
                }
                break;
            case "leavePage":
                if (activity instanceof MainActivity) {
                    if (!TextUtils.isEmpty(data)) {
                        Logger.e("离开页面：" + data);
                        ((MainActivity) activity).onLeavePage(data);
                    }
                }
                break;
        }
    }

    @JavascriptInterface
    public String getVersion() {
        return "2.6.4.0";
    }

    /**
     * Returns false at the first permission reported as denied and true otherwise, including for
     * an empty list; it only reads the current state and never prompts.
     */
    private boolean hasPermissions(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private void showTipDialog(Context context, String message) {
        // The page calls the bridge on the WebView's JavaBridge thread; dialogs belong to the main thread.
        mainHandler.post(() -> {
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder(context);
            // Neither the back key nor an outside tap dismisses the dialog, so it closes only
            // through the dialog's own controls.
            builder.setCancelable(false);
            builder.setCanceledOnTouchOutside(false);
            builder.setMessage(message);
            ConfirmDialog dialog = builder.create();
            dialog.show();
        });
    }

}
