/*
 * Plays one camera's live stream in a TextureView through the Hikvision player, with snapshot,
 * recording, sound, stream switching and pan-tilt-zoom controls. Every change to the playerStatus
 * field goes through setPlayerStatus. Capture, recording, sound and PTZ act only while that status
 * is SUCCESS. Playback starts in onPlayStart, which fetches a play URL; playVideo then opens the
 * stream on an IO thread, and onPlayerStatus takes the player's results from a worker thread onto
 * the UI thread. Losing the surface stops the stream and marks it STOPPING, and a surface that
 * comes back restarts it from that state; onPause and onResume drive the same listener by hand.
 */
package com.dalvoza.itbgp.ui;

import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.hikvision.open.hikvideoplayer.HikVideoPlayer;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerCallback;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerFactory;
import com.dalvoza.common.log.Logger;
import com.dalvoza.itbgp.R;
import com.dalvoza.itbgp.base.BaseVideoActivity;
import com.dalvoza.itbgp.bean.CameraInfoBean;
import com.dalvoza.itbgp.util.ChannelUtils;
import com.dalvoza.itbgp.util.DisplayUtils;
import com.dalvoza.itbgp.util.FilePathHelper;
import com.dalvoza.itbgp.util.MediaSaver;
import com.dalvoza.itbgp.common.PlayerStatus;
import com.dalvoza.itbgp.widget.ControlButton;
import com.dalvoza.itbgp.widget.player.LiveVideoPlayerView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;
import com.yanzhenjie.permission.runtime.PermissionRequest;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zyyoona7.popup.EasyPopup;
import com.zyyoona7.popup.XGravity;
import com.zyyoona7.popup.YGravity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The layout comes from getLayoutId and the views come from the annotated fields. initView reads
 * the intent, initData builds the player, initListener wires the surface and PTZ listeners, and
 * initEvent starts the recording timer.
 */
public class LiveVideoActivity extends BaseVideoActivity {

    /**
     * Starts IDLE. It is LOADING while a URL or stream is being opened and SUCCESS once the player
     * reports success. It becomes STOPPING, FAILED or EXCEPTION when the stream ends.
     */
    private PlayerStatus playerStatus = PlayerStatus.IDLE;
    /**
     * Created in initData; it draws into the TextureView's SurfaceTexture and also supplies OSD
     * time, recording, sound and snapshots.
     */
    private HikVideoPlayer player;
    /**
     * Taken from the intent in initView and may be null, so each reader checks it first.
     */
    private CameraInfoBean cameraInfo;
    @BindView(R.id.leftBtn)
    ControlButton leftBtn;
    @BindView(R.id.rightBtn)
    ControlButton rightBtn;
    @BindView(R.id.upBtn)
    ControlButton upBtn;
    @BindView(R.id.downBtn)
    ControlButton downBtn;
    @BindView(R.id.iv_plus)
    ControlButton ivPlus;
    @BindView(R.id.iv_sub)
    ControlButton ivSub;
    @BindView(R.id.iv_record)
    ImageView ivRecord;
    @BindView(R.id.iv_recording)
    ImageView ivRecording;
    @BindView(R.id.record_ll)
    View recordLl;
    @BindView(R.id.tv_record_time)
    TextView tvRecordTime;
    @BindView(R.id.frameLayout)
    FrameLayout frameLayout;
    @BindView(R.id.iv_voice)
    ImageView ivVoice;
    @BindView(R.id.video_play_view)
    LiveVideoPlayerView videoPlayerView;
    @BindView(R.id.mTitleBar)
    View mTitleBar;
    @BindView(R.id.tv_codeStream)
    TextView tvCodeStream;

    /**
     * Blinking fade for the recording dot, built once in initData and started or cancelled by
     * updateRecordUi.
     */
    private AlphaAnimation recordAnimation;

    /**
     * Player OSD time when recording began; 0 means no active recording, and the timer shows no
     * length while it is 0.
     */
    private long recordStartTime = 0L;
    /**
     * True from a successful startRecord until stopRecording; it decides whether a record click
     * starts or stops.
     */
    private boolean recording;
    /**
     * Target file of the current recording; stopRecording hands it to MediaSaver and then clears
     * it.
     */
    private String recordPath;
    /**
     * Kept in a field so onPause and onResume can call its methods directly, as well as the
     * TextureView.
     */
    private TextureView.SurfaceTextureListener surfaceTextureListener;
    /**
     * Mirrors the player's sound state and changes only when enableSound reports success.
     */
    protected boolean soundEnabled = false;
    /**
     * Index of the sub stream, sent as "1" through string concatenation; onPlayStart requests this
     * stream by default.
     */
    private int subStreamIndex = 1;
    @BindView(R.id.tv_camera_name)
    TextView tvCameraName;

    /**
     * Shows the camera name, or "--" when there is no camera info or ChannelUtils supplies its
     * fallback.
     */
    private void refreshCameraName(){
        if(cameraInfo!=null){
            tvCameraName.setText(ChannelUtils.valueOrDefault(cameraInfo.getCameraName(),"--"));
        }else {
            tvCameraName.setText("--");
        }
    }

    /**
     * Every second, while a recording runs on a playing stream, shows recording length as current
     * OSD time minus recordStartTime.
     */
    private void startOsdTimer() {
        // The subscription's Disposable is handed to addDisposable; observeOn puts each tick on
        // the main thread so the TextView can be changed.
        Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onNext(@io.reactivex.annotations.NonNull Long aLong) {
                // The player's OSD time is only read while the stream is playing.
                if (playerStatus != PlayerStatus.SUCCESS) {
                    return;
                }
                long osdTime = player.getOSDTime();
                // For example, with recordStartTime 1000 and osdTime 6000, the length 5000 is
                // passed to formatDuration; a zero start time or an OSD time that has not moved on
                // leaves the text as it is.
                if (recording && recordStartTime > 0 && osdTime > recordStartTime) {
                    long duration = osdTime - recordStartTime;
                    tvRecordTime.setText(DisplayUtils.formatDuration(duration));
                }
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Index of the main stream, sent as "0".
     */
    private int mainStreamIndex = 0;
    private void showStreamPopup() {
        // A stream is fetched by camera index code; without the camera info there is none to switch.
        if (cameraInfo == null) {
            ToastUtils.showShort("视频信息异常");
            return;
        }
        // 创建弹窗并显示在码流按钮旁
        EasyPopup popupWindow = EasyPopup.create()
                .setContentView(this, R.layout.menu_video_stream)
                .setFocusAndOutsideEnable(true)
                .setWidth(DisplayUtils.dp2px(this, 85.0F))
                .setHeight(DisplayUtils.dp2px(this, 80.0F))
                .apply();
        // Drops the menu below the stream label, aligned to its right edge and 3.7 dp lower.
        popupWindow.showAtAnchorView(tvCodeStream, YGravity.BELOW, XGravity.ALIGN_RIGHT, 0, DisplayUtils.dp2px(this, 3.7F));


        // Each item fetches a new URL for its stream index and updates the label at once, without
        // waiting for the fetch to succeed.
        TextView tvSubStream = popupWindow.findViewById(R.id.tv_sub_stream);
        tvSubStream.setOnClickListener(v -> {
            // 处理点击事件
            fetchPlayUrl(cameraInfo.getCameraIndexCode(), subStreamIndex + "");
            tvCodeStream.setText("子码流");
            popupWindow.dismiss();
        });

        TextView tvMainStream = popupWindow.findViewById(R.id.tv_main_stream);
        tvMainStream.setOnClickListener(v -> {
            // 处理点击事件
            fetchPlayUrl(cameraInfo.getCameraIndexCode(), mainStreamIndex + "");
            tvCodeStream.setText("主码流");
            popupWindow.dismiss();
        });

    }

    /**
     * Creates a new file path for each recording and marks recording only if the player accepts
     * it.
     */
    private void startRecording() {
        recordPath = FilePathHelper.createRecordPath(this);
        if (player.startRecord(recordPath)) {
            ToastUtils.showShort("开始录像 " + recordPath);
            recording = true;
            // The start time is read after startRecord, so the displayed length counts from the
            // point the player began writing.
            recordStartTime = player.getOSDTime();
            updateRecordUi(recording);
        } else {
            ToastUtils.showShort("开启录像异常");
        }
    }

    /**
     * Does nothing when no recording runs, so back, onPause and failure handling can call it
     * unconditionally.
     */
    private void stopRecording() {
        if (recording) {
            ToastUtils.showShort("录制结束");
            recordStartTime = 0L;
            player.stopRecord();
            recording = false;
            tvRecordTime.setText("00:00");
            updateRecordUi(recording);
            // The file is handed to MediaSaver before recordPath is cleared, because the save
            // needs that path.
            MediaSaver.saveVideo(this, recordPath);
            recordPath = "";
        }
    }

    /**
     * 播放开始
     */
    @Override
    public void onPlayStart() {
        // Marks LOADING before fetching the URL, so controls stay disabled until the player
        // reports SUCCESS.
        setPlayerStatus(PlayerStatus.LOADING);
        videoPlayerView.showLoading();
        // A missing camera or empty index code ends in STOPPING with the spinner hidden; otherwise
        // the sub stream, index "1", is requested.
        if (cameraInfo != null && !TextUtils.isEmpty(cameraInfo.getCameraIndexCode())) {
            fetchPlayUrl(cameraInfo.getCameraIndexCode(),subStreamIndex+"");
        } else {
            setPlayerStatus(PlayerStatus.STOPPING);
            videoPlayerView.hideLoading();
            ToastUtils.showShort("视频信息异常");
        }
    }

    /**
     * 录制按钮点击处理
     *  1、 判断视频播放状态, 视频未播放，弹出消息框提示无视频播放
     *  2、 判断是否开启写入文件权限，未开启，弹框引导用户开启文件读写权限
     *  3、 判断录制状态，未录制，开启；已录制，停止
     */
    protected void handleRecordClick() {
        // Recording needs a playing stream.
        if (playerStatus != PlayerStatus.SUCCESS) {
            ToastUtils.showShort("没有视频在播放");
            return;
        }
        // Audio recording permission is requested along with storage, because the recording
        // captures sound too.
        PermissionRequest request = AndPermission.with(this)
                .runtime()
                .permission(Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE, Permission.RECORD_AUDIO);
        // The recording flag is read when permission is granted, so the action matches the state
        // at that moment.
        request.onGranted((permissions) -> {
            if (!recording) {
                startRecording();
            } else {
                stopRecording();
            }
        });
        request.onDenied((permissions) -> ToastUtils.showShort("需开启相应权限才可录制视频"));
        request.start();
    }

    @Override
    public int getLayoutId() {
        // The same landscape layout is used for every orientation; orientation only changes title
        // bar visibility.
        return R.layout.aty_video_live_landscape;
    }


    @Override
    public void initListener() {
        // Ties playback to the surface: losing it stops the stream, and getting it back restarts
        // the stream.
        surfaceTextureListener = new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // Only STOPPING restarts play. A surface that becomes available while IDLE or
                // LOADING does nothing here, so the first start comes from playVideo.
                if (playerStatus == PlayerStatus.STOPPING){
                    startRealPlay(videoPlayerView.getTextureView().getSurfaceTexture());
                    Logger.d("onSurfaceTextureAvailable: startRealPlay");
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Only a playing stream is stopped here, and it is marked STOPPING first; that
                // STOPPING state is what lets onSurfaceTextureAvailable restart playback when the
                // surface comes back. Returning true lets the TextureView release the SurfaceTexture
                // it destroys; onPause, calling this by hand, ignores the result.
                if (playerStatus == PlayerStatus.SUCCESS){
                    setPlayerStatus(PlayerStatus.STOPPING);
                    player.stopPlay();
                    Logger.d("onSurfaceTextureDestroyed: stopPlay");
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        };
        // The listener is installed on the player view's TextureView, the same view whose
        // SurfaceTexture startRealPlay draws into.
        videoPlayerView.getTextureView().setSurfaceTextureListener(surfaceTextureListener);

        // Each direction or zoom button sends its command with start on press and stop on release,
        // so the camera moves only while the button is held.
        upBtn.setOnControlCallback(new ControlButton.ControlCallback() {
            @Override
            public void onPress() {
                controlPtz("UP", true);
            }

            @Override
            public void onStop() {
                controlPtz("UP", false);
            }
        });
        downBtn.setOnControlCallback(new ControlButton.ControlCallback() {
            @Override
            public void onPress() {
                controlPtz("DOWN", true);
            }

            @Override
            public void onStop() {
                controlPtz("DOWN", false);
            }
        });
        leftBtn.setOnControlCallback(new ControlButton.ControlCallback() {
            @Override
            public void onPress() {
                controlPtz("LEFT", true);
            }

            @Override
            public void onStop() {
                controlPtz("LEFT", false);
            }
        });
        rightBtn.setOnControlCallback(new ControlButton.ControlCallback() {
            @Override
            public void onPress() {
                controlPtz("RIGHT", true);
            }

            @Override
            public void onStop() {
                controlPtz("RIGHT", false);
            }
        });
        ivPlus.setOnControlCallback(new ControlButton.ControlCallback() {
            @Override
            public void onPress() {
                controlPtz("ZOOM_IN", true);
            }

            @Override
            public void onStop() {
                controlPtz("ZOOM_IN", false);
            }
        });
        ivSub.setOnControlCallback(new ControlButton.ControlCallback() {
            @Override
            public void onPress() {
                controlPtz("ZOOM_OUT", true);
            }

            @Override
            public void onStop() {
                controlPtz("ZOOM_OUT", false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In fullscreen, back first returns to portrait and is consumed; a second back leaves the
        // activity.
        if (videoPlayerView.isFullscreen()) {
            videoPlayerView.setOrientationPortrait();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orient = newConfig.orientation;
        // Portrait shows the title bar and landscape hides it; other orientation values leave it
        // unchanged.
        if (orient == Configuration.ORIENTATION_PORTRAIT) {
            mTitleBar.setVisibility(View.VISIBLE);
        } else if (orient == Configuration.ORIENTATION_LANDSCAPE) {
            mTitleBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // The recording is closed and saved before the stream is stopped through the surface
        // listener.
        super.onPause();
        // 页面不可见时停止录像
        stopRecording();
        if (videoPlayerView.getTextureView().isAvailable()){
            if (surfaceTextureListener!=null){
                Logger.d("onPause: onSurfaceTextureDestroyed");
                // Calling the destroyed handler by hand stops a playing stream and marks it
                // STOPPING, so onResume can restart it.
                surfaceTextureListener.onSurfaceTextureDestroyed(videoPlayerView.getTextureView().getSurfaceTexture());
            }
        }
    }

    @WorkerThread
    @Override
    public void onPlayerStatus(@NonNull HikVideoPlayerCallback.Status status, int errorCode) {
        // The player calls this from a worker thread, so view changes and status updates are
        // posted to the UI thread.
        runOnUiThread(() -> {
            videoPlayerView.onPlayStatusChanged(status, errorCode);
            switch (status) {
                case SUCCESS:
                    setPlayerStatus(PlayerStatus.SUCCESS);
                    Logger.e("播放成功");
                    break;
                case FAILED:
                    // On failure the recording is closed and saved first, then the status is set
                    // and the player stopped, so no file is left open on a dead stream.
                    stopRecording();
                    setPlayerStatus(PlayerStatus.FAILED);
                    player.stopPlay();
                    Logger.d("播放失败");
                    break;
                case EXCEPTION:
                    stopRecording();
                    setPlayerStatus(PlayerStatus.EXCEPTION);
                    player.stopPlay();
                    Logger.d("取流异常");
                    break;
                default:
                    break;
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Feeds the available surface to the listener, which restarts play only if onPause left
        // the status STOPPING.
        if (videoPlayerView.getTextureView().isAvailable()) {
            if (this.surfaceTextureListener != null) {
                this.surfaceTextureListener.onSurfaceTextureAvailable(videoPlayerView.getTextureView().getSurfaceTexture(), videoPlayerView.getTextureView().getWidth(), videoPlayerView.getTextureView().getHeight());
            }
        }
        // When a play URL is held, message 2 is sent to the handler 300 ms later.
        if (!TextUtils.isEmpty(playUrl)){
            handler.sendEmptyMessageDelayed(2,300);
        }
    }

    @OnClick({R.id.iv_voice, R.id.iv_back, R.id.iv_capture, R.id.iv_record, R.id.iv_playback, R.id.tv_codeStream})
    public void onViewClicked(View view) {
        // Single click handler for the voice, back, capture, record, playback and stream-label
        // views.
        switch (view.getId()) {
            case R.id.iv_voice:
                toggleSound(soundEnabled);
                break;
            case R.id.iv_back:
                // Recording is stopped and saved before finish closes the activity.
                stopRecording();
                finish();
                break;
            case R.id.iv_capture:
                capturePicture(FilePathHelper.createCapturePath(this));
                break;
            case R.id.iv_record:
                handleRecordClick();
                break;
            case R.id.iv_playback:
                Bundle bundle = new Bundle();
                // The camera info goes to the playback list only when present; otherwise an empty
                // bundle is passed.
                if (cameraInfo != null){
                    bundle.putSerializable("cameraInfo",cameraInfo);
                }
                openActivity(PlayBackListActivity.class,bundle);
                break;
            case R.id.tv_codeStream:
                showStreamPopup();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化界面
     */
    @Override
    public void initView() {
        // Keeps the soft keyboard hidden while the video screen is shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (getIntent() != null) {
            playUrl = getIntent().getStringExtra("videoUrl");
            getIntent().getStringExtra("projectId");
            cameraInfo = (CameraInfoBean) getIntent().getSerializableExtra("cameraInfo");
        }
        // The handler holds the activity through a WeakReference, so pending messages do not hold
        // it strongly.
        handler = new VideoHandler(new WeakReference<>(this));
    }


    @Override
    public void initData() {
        refreshCameraName();
        // The dot fades from 10% to full opacity over 300 ms and back again.
        recordAnimation = new AlphaAnimation(0.1f, 1.0f);
        recordAnimation.setDuration(300);
        // INFINITE repeats the fade with no end; updateRecordUi cancels it when recording stops.
        recordAnimation.setRepeatCount(AlphaAnimation.INFINITE);
        recordAnimation.setRepeatMode(AlphaAnimation.REVERSE);
        int height = DisplayUtils.getScreenHeight(this);
        ViewGroup.LayoutParams layoutParams = videoPlayerView.getLayoutParams();
        // The player view takes two thirds of the screen height, for example 1280 px on a 1920 px
        // screen.
        layoutParams.height = height * 2 / 3;
        videoPlayerView.setLayoutParams(layoutParams);
        player = HikVideoPlayerFactory.provideHikVideoPlayer();
        videoPlayerView.initHandler();
        // The label reflects the default stream; with subStreamIndex 1 it reads as the sub stream.
        String codeStream = subStreamIndex == 1 ? "子码流" : "主码流";
        tvCodeStream.setText(codeStream);
    }

    @Override
    public void initEvent() {
        // The OSD timer runs for the activity's lifetime and does nothing until a recording is
        // active.
        startOsdTimer();
    }


    @Override
    protected void playVideo() {
        // Real play starts only after checkRtspUrl accepts the URL, drawing into the player view's
        // current surface.
        if (checkRtspUrl()) {
            startRealPlay(videoPlayerView.getTextureView().getSurfaceTexture());
        }
    }


    /**
     * 截取图片
     * 1、 判断视频播放状态, 视频未播放，弹出消息框提示无视频播放
     * 2、 判断是否开启写入文件权限，未开启，弹框引导用户开启文件读写权限
     * 3、 开始截屏
     *
     * @param filePath 图片保存路径
     */
    protected void capturePicture(String filePath) {
        // Capture needs a playing stream and storage permissions; the file path is created by the
        // caller before these checks.
        if (playerStatus != PlayerStatus.SUCCESS) {
            ToastUtils.showShort("没有视频在播放");
            return;
        }

        PermissionRequest request = AndPermission.with(this)
                .runtime()
                .permission(Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE);
        request.onGranted((permissions) -> {
            // MediaSaver takes the player to grab the current frame and writes it to filePath,
            // returning whether it succeeded.
            boolean isCaptureSuccess = MediaSaver.savePicture(this, player, filePath);
            if (isCaptureSuccess) {
                Logger.e("抓拍成功，路径 : " + filePath);
                ToastUtils.showShort("抓拍成功，路径 : " + filePath);
            } else {
                Logger.d("抓拍失败");
                ToastUtils.showShort("抓拍失败");
            }

            Log.e("VideoDebug", "LiveVideoAty isCaptureSuccess : " + isCaptureSuccess);
        });
        request.onDenied((permissions) -> ToastUtils.showShort("需开启文件读写权限才可进行抓图"));
        request.start();

    }


    private void updateVoiceIcon(boolean soundEnabled) {
        if (ivVoice != null) {
            // One icon shows sound on and the other sound off.
            ivVoice.setImageResource(soundEnabled ? R.mipmap.qiq_ic_voice : R.mipmap.qiq_ic_mic);
        }
    }

    /**
     * Commands are dropped unless the stream is playing and camera info exists, so releasing a
     * button while not playing sends nothing.
     */
    private void controlPtz(String command, boolean isStart) {
        if (playerStatus != PlayerStatus.SUCCESS) {
            return;
        }
        if (cameraInfo != null) {
            // Speed is sent as the fixed value "30".
            sendPtzCommand(cameraInfo.getCameraIndexCode(), "30", command, isStart);
        }
    }

    /**
     * Sends one PTZ request; an empty command sends nothing.
     */
    private void sendPtzCommand(String deviceId, String speed, String command, boolean isStart) {
        if (TextUtils.isEmpty(command)) {
            return;
        }
        // Action "0" starts the movement and "1" stops it; the request's Disposable is handed to
        // addDisposable.
        addDisposable(EasyHttp.get("/itbgp/videoDev/cameraControlling")
                                .params("cameraIndexCode", deviceId)
                                .params("action", isStart ? "0" : "1")
                                .params("command", command)
                                .params("speed", speed)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String response) {
                        Logger.d(response);
                        try {
                            JSONObject outJo = new JSONObject(response);
                            // Only a status of "1" is examined further; its data string is parsed
                            // again as JSON, and any code other than "0" shows a failure toast.
                            if ("1".equals(outJo.optString("status"))) {
                                String outData = outJo.optString("data");
                                JSONObject valueJo = new JSONObject(outData);
                                if (!"0".equals(valueJo.optString("code"))) {
                                    ToastUtils.showShort("操作失败");
                                }
                            }

                        } catch (Exception e) {
                            // Malformed JSON is printed and ignored, so the user sees no message.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        Logger.d(e.getMessage());
                        // The network error is shown only when it has a message.
                        if (!TextUtils.isEmpty(e.getMessage())) {
                            ToastUtils.showShort(e.getMessage());
                        }
                    }
                }));
    }

    /**
     * Swaps the record icon and shows or hides the blinking dot and the timer row; nothing changes
     * before the views are bound.
     */
    private void updateRecordUi(boolean recording) {
        if (ivRecord != null) {
            ivRecord.setImageResource(recording ? R.mipmap.qiq_ic_start_remote : R.mipmap.qiq_ic_camera_control_record_n);

            // Dot and timer row visibility change only once initData has created the animation.
            if (recordAnimation != null) {
                if (recording) {
                    ivRecording.setVisibility(View.VISIBLE);
                    ivRecording.setAnimation(recordAnimation);
                    recordAnimation.start();
                    recordLl.setVisibility(View.VISIBLE);
                } else {
                    recordAnimation.cancel();
                    ivRecording.clearAnimation();
                    ivRecording.setVisibility(View.GONE);
                    recordLl.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * 开启/关闭声音控制
     *
     * @param isPlaying true:当前播放声音, false: 当前未播放声音
     */
    protected void toggleSound(boolean isPlaying) {
        // The branch depends on the soundEnabled field. If enableSound fails, the flag keeps its
        // value and the icon is redrawn in the unchanged state.
        if (playerStatus != PlayerStatus.SUCCESS) {
            ToastUtils.showShort("没有视频在播放");
            return;
        }
        if (!soundEnabled) {
            //如果当前声音没打开，准备开启
            if (player.enableSound(true)) {
                soundEnabled = true;
            }
        } else {
            //如果当前声音已开启，准备关闭
            if (player.enableSound(false)) {
                soundEnabled = false;
            }
        }
        updateVoiceIcon(soundEnabled);
    }

    /**
     * Keeps the activity's status and the player view's status in step; every status change in
     * this class goes through here.
     */
    private void setPlayerStatus(PlayerStatus playerStatus) {
        this.playerStatus = playerStatus;
        if (videoPlayerView != null) {
            videoPlayerView.setStatus(playerStatus);
        }
    }


    /**
     * 开始播放预览
     *
     * @param surfaceTexture 播放图像的窗口
     */
    protected void startRealPlay(SurfaceTexture surfaceTexture) {
        // Shows loading first; the stream starts only when both the player and a surface exist.
        setPlayerStatus(PlayerStatus.LOADING);
        videoPlayerView.showLoading();
        if (player != null && surfaceTexture != null) {
            player.setSurfaceTexture(surfaceTexture);
            // startRealPlay blocks, so it runs on an IO thread and emits one result, delivered on
            // the main thread; this activity receives later status callbacks.
            Observable.<Boolean>create((emitter) -> emitter.onNext(player.startRealPlay(rtspUrl, LiveVideoActivity.this))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {

                @Override
                public void onSubscribe(Disposable disposable) {
                    addDisposable(disposable);
                }

                @Override
                public void onNext(Boolean success) {
                    // A false return goes through the same failure path as a player callback,
                    // carrying the player's last error code.
                    if (!success) {
                        onPlayerStatus(HikVideoPlayerCallback.Status.FAILED, player.getLastError());
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }


            });
        }
    }

}
