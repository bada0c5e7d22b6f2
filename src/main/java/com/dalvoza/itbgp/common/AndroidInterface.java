/*
 * Exposes methods that JavaScript in a WebView page can call to open native screens: live video
 * players, an external browser for http or https links, the image picker, and the camera, face
 * capture and QR scan pages, plus a cache clear and a version query. Bridge calls may arrive off
 * the main thread, so hkVideo and clearStorage post their work to a main-looper Handler before
 * touching the view or starting activities. commitAction stores each request's id, action and
 * userData in static BaseActivity fields before it dispatches, so a second call replaces the first
 * call's values.
 */
package com.dalvoza.itbgp.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.blankj.utilcode.util.ToastUtils;
import com.orhanobut.logger.Logger;
import com.tencent.smtt.sdk.WebView;
import com.dalvoza.itbgp.base.BaseActivity;
import com.dalvoza.itbgp.base.Constants;
import com.dalvoza.itbgp.bean.CameraInfoBean;
import com.dalvoza.itbgp.ui.CameraActivity;
import com.dalvoza.itbgp.ui.FaceCaptureActivity;
import com.dalvoza.itbgp.ui.LiveVideoActivity;
import com.dalvoza.itbgp.ui.QrCodeActivity;
import com.dalvoza.itbgp.ui.TakePictureActivity;
import com.dalvoza.itbgp.ui.YsLiveVideoActivity;
import com.dalvoza.itbgp.utils.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidInterface {
    /**
     * The WebView this bridge works on; clearStorage does nothing when it is null.
     */
    private WebView agent;
    private Activity mActivity;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread in the order they were
     * posted.
     */
    private Handler deliver = new Handler(Looper.getMainLooper());

    public AndroidInterface(WebView agent, Activity mActivity) {
        this.agent = agent;
        this.mActivity = mActivity;
    }

    /**
     * 监控视频
     * @param data
     */
    @JavascriptInterface
    public void hkVideo(String data) {
        Logger.e(data);
        deliver.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parsing happens inside the posted runnable, so a malformed data string is
                    // caught below and shown as a toast instead of being thrown back to the page.
                    JSONObject jsonObject = new JSONObject(data);
                    // optInt gives 0 when "type" is missing or not a number, so such calls take
                    // the first branch; any type other than 0 or 1 does nothing.
                    int type = jsonObject.optInt("type");
                    if (0 == type) {
                        //海康
                        String projectId = jsonObject.optString("projectId");
                        String url = jsonObject.optString("url");
                        String vedioMsg = jsonObject.optString("vedioMsg");
                        CameraInfoBean cameraInfoBean = null;
                        // vedioMsg is optional; a parse failure is swallowed and leaves
                        // cameraInfoBean null, so the player just gets no cameraInfo extra.
                        if (!TextUtils.isEmpty(vedioMsg)) {
                            try {
                                cameraInfoBean = GsonUtil.gson().fromJson(vedioMsg, CameraInfoBean.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        Logger.e("projectId -> " + projectId + "\n" + "url -> " + url);
                        // optString returns an empty string for a missing key, so an absent url
                        // ends here with a toast and no activity.
                        if (TextUtils.isEmpty(url)) {
                            ToastUtils.showShort("视频地址为空");
                            return;
                        }
                        Bundle bundle = new Bundle();
                        if (cameraInfoBean != null) {
                            bundle.putSerializable("cameraInfo", cameraInfoBean);
                        }

                        bundle.putString("videoUrl", url);
                        if (!TextUtils.isEmpty(projectId)) {
                            bundle.putString("projectId", projectId);
                        }
                        Intent intent = new Intent(mActivity, LiveVideoActivity.class);
                        intent.putExtras(bundle);
                        mActivity.startActivity(intent);
                    } else if (1 == type) {
                        // Missing keys come back as empty strings and are still put in the bundle
                        // unchecked.
                        String cameraName = jsonObject.optString("cameraName");
                        String channelNo = jsonObject.optString("channelNo");
                        String devSerialNum = jsonObject.optString("devSerialNum");
                        String videoLevel = jsonObject.optString("videoLevel");
                        Bundle bundle = new Bundle();

                        bundle.putString("cameraName", cameraName);
                        bundle.putString("channelNo", channelNo);
                        bundle.putString("devSerialNum", devSerialNum);
                        bundle.putString("videoLevel", videoLevel);

                        Intent intent = new Intent(mActivity, YsLiveVideoActivity.class);
                        intent.putExtras(bundle);
                        mActivity.startActivity(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort("发生异常");
                }
            }
        });

    }

    @JavascriptInterface
    public void clearStorage(String data) {
        Logger.e("清除浏览器缓存");
        // WebView calls are made from the posted runnable on the main thread; clearCache(true)
        // also drops disk files, and reload then loads the page again without them.
        if (agent != null) {
            deliver.post(new Runnable() {
                @Override
                public void run() {
                    agent.clearCache(true);
                    agent.clearFormData();
                    agent.reload();
                    ToastUtils.showShort("清理成功");
                }
            });
        }

    }

    @JavascriptInterface
    public void versionUpdate(String data) {
        // data is the target URL itself, not JSON; anything other than an http or https URL with a
        // host is logged and dropped before the view intent starts.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(data);
        if (!isWebUri(content_url)) {
            Log.e("wltian", "unsupported url");
            return;
        }
        intent.setData(content_url);
        mActivity.startActivity(intent);
    }


    @JavascriptInterface
    public void downloadByBrowser(String url) {
        // Same check as versionUpdate; CATEGORY_BROWSABLE restricts the match to activities that
        // accept browsable links.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        Uri uri = Uri.parse(url);
        if (!isWebUri(uri)) {
            Log.e("wltian", "unsupported url");
            return;
        }
        intent.setData(uri);
        mActivity.startActivity(intent);
    }

    private static boolean isWebUri(Uri uri) {
        String scheme = uri == null ? null : uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && !TextUtils.isEmpty(uri.getHost());
    }

    @JavascriptInterface
    public void selectLocalAlbum() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Nothing is returned to the page here; the picked image reaches the host activity's
        // onActivityResult under REQUEST_CODE_ALBUM.
        mActivity.startActivityForResult(intent, Constants.REQUEST_CODE_ALBUM);
    }

    @JavascriptInterface
    public void commitAction(String id, String action, String data, String userData) {
        // All four arguments are required; an empty one is logged and returns before any shared
        // state is changed.
        if (TextUtils.isEmpty(id)) {
            Log.e("wltian", "id is null");
            return;
        }

        if (TextUtils.isEmpty(action)) {
            Log.e("wltian", "action is null");
            return;
        }

        if (TextUtils.isEmpty(data)) {
            Log.e("wltian", "data is null");
            return;
        }

        if (TextUtils.isEmpty(userData)) {
            Log.e("wltian", "userData is null");
            return;
        }

        JSONObject jsonObject = null;
        // Data that is not valid JSON leaves jsonObject null; only the takePhoto and gallery
        // branches need it, so QR scan and face capture still run.
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BaseActivity.mId = id;
        BaseActivity.mAction = action;
        BaseActivity.mUserData = userData;

        // An action not listed below has no effect, though the static fields above are already
        // set.
        switch (action) {
            case Constants.H5_ACTION_TAKE_PHOTO:
                if (null != jsonObject) {
                    JSONObject finalJsonObject = jsonObject;
                    int type = finalJsonObject.optInt("type");
                    // Type 2 or 3 opens the card camera with card type 1 or 2; type 1 opens face
                    // capture with a true flag; type 4 opens the same face capture page with 8 and
                    // false; any other value does nothing.
                    switch (type) {
                        case Constants.PHOTO_TYPE_ID_CARD_FRONT:
                            //调用身份证(正面)
                            CameraActivity.jumpToCameraPage(mActivity, Constants.TYPE_ID_CARD_FRONT, false);
                            break;
                        case Constants.PHOTO_TYPE_ID_CARD_BACK:
                            //调用身份证（反面）
                            CameraActivity.jumpToCameraPage(mActivity, Constants.TYPE_ID_CARD_BACK, false);
                            break;
                        case Constants.PHOTO_TYPE_FACE_CAPTURE:
                            //调用人脸识别
                            FaceCaptureActivity.jumpToFaceCapturePage(mActivity, 0, true);
                            break;
                        case Constants.PHOTO_TYPE_ORIGIN:
                            //调用原生拍照
                            FaceCaptureActivity.jumpToFaceCapturePage(mActivity, 8, false);
                            break;
                        default:
                            break;
                    }
                } else {
                    Log.e("wltian", "jsonObject is null");
                }
                break;
            case Constants.H5_ACTION_SCAN_QR_CODE:
                //调用二维码扫码
                QrCodeActivity.jumpToQrCodeScanPage(mActivity);
                break;
            case Constants.H5_ACTION_FACE_CAPTURE:
                //调用人脸识别
                TakePictureActivity.jumpToTakePicturePage(mActivity, false);
                break;
            case Constants.H5_ACTION_SELECT_PHOTO_FROM_GALLERY:
                if (null != jsonObject) {
                    // Only type 1 opens the system picker, under the same request code
                    // selectLocalAlbum uses.
                    if (jsonObject.optInt("type") == Constants.TYPE_SELECT_GALLERY_ORIGIN) {
                        //调用系统相册
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_PICK);
                        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        mActivity.startActivityForResult(intent, Constants.REQUEST_CODE_ALBUM);
                    }
                }
                break;
        }
    }

    @JavascriptInterface
    public String getVersion() {
        return "2.5.2";
    }

}
