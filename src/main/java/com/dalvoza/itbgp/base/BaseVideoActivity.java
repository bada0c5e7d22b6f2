/*
 * Base for screens that play a camera stream. fetchPlayUrl asks the server for an RTSP play URL
 * for a camera, stores it in playUrl and calls the subclass's playVideo, or reports failure
 * through onPlayerStatus. VideoHandler lets other code post message 1 or 2 to run onPlayStart or
 * playVideo on the handler's thread. The handler holds the activity only weakly, and onDestroy
 * drops all pending messages and clears the handler.
 */
package com.dalvoza.itbgp.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hikvision.open.hikvideoplayer.HikVideoPlayerCallback;
import com.dalvoza.common.log.Logger;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * The base class for video player Activities
 */
public abstract class BaseVideoActivity extends BaseActivity implements HikVideoPlayerCallback {


    /**
     * player url
     */
    protected String playUrl;
    /**
     * rtsp uri
     */
    protected String rtspUrl;
    /**
     * video handler
     */
    protected BaseVideoActivity.VideoHandler handler;


    protected void fetchPlayUrl(String cameraIndex,String streamType){
        GetRequest request = EasyHttp.get("/itbgp/videoDev/getCameraInfoVideoUrl")
                .params("cameraIndexCode", cameraIndex)
                .params("protocol", "rtsp")
                .params("streamType",  streamType)
                .params("expand", "streamform%3Dps");
        // The request's disposable is passed to addDisposable, whose container is disposed in
        // onDestroy, ending the call with the screen.
        addDisposable(request.execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String response) {

                Logger.e(response);
                try {
                    JSONObject object = new JSONObject(response);
                    // Only a status of "1" counts as success. Any other value, or a missing
                    // status, shows a message and reports FAILED with code -1.
                    if ("1".equals(object.optString("status"))) {
                        playUrl = object.optString("url");
                        playVideo();
                    } else {
                        com.blankj.utilcode.util.ToastUtils.showShort("获取播放地址失败");
                        onPlayerStatus(Status.FAILED, -1);
                    }
                } catch (Exception e) {
                    // A body that is not valid JSON, or an exception thrown from playVideo, ends
                    // up here and is reported as EXCEPTION.
                    e.printStackTrace();
                    onPlayerStatus(Status.EXCEPTION, -1);
                }
            }

            @Override
            public void onError(ApiException e) {
                Logger.d(e.getMessage());
                if (!TextUtils.isEmpty(e.getMessage())) {
                    com.blankj.utilcode.util.ToastUtils.showShort(e.getMessage());
                }
                onPlayerStatus(Status.FAILED, -1);
            }
        }));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending messages keeps a queued start or replay from reaching a screen that is
        // already destroyed.
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }
    }

    /**
     * check rtsp uri
     * @return valid - true , invalid false.
     */
    protected boolean checkRtspUrl() {
        // Copies playUrl into rtspUrl and accepts it when the text contains rtsp anywhere, not
        // only as a prefix.
        rtspUrl = playUrl;
        // 比较rtsp格式
        if (!rtspUrl.contains("rtsp")) {
            Logger.d("非法URI");
            return false;
        }
        return true;
    }

    public static class VideoHandler extends Handler {
        private WeakReference<Activity> activityRef;

        public VideoHandler(WeakReference<Activity> activityWeakReference){
            this.activityRef = activityWeakReference;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The weak reference lets the activity be collected while messages are still queued. A
            // null result means the activity is gone, and the message is dropped.
            Activity activity = activityRef.get();
            if(activity==null){
                return;
            }
            if(activity instanceof BaseVideoActivity){
                switch (msg.what){
                    case 1:
                        ((BaseVideoActivity)activity).onPlayStart();
                        break;
                    case 2:
                        ((BaseVideoActivity)activity).playVideo();
                        break;
                    default:
                        break;
                }
            }

        }
    }

    public abstract void onPlayStart();

    protected abstract void playVideo();

}
