/*
 * Shows a live camera stream from the EZ Open SDK on the player view's surface, and lets the user
 * steer and zoom the camera, switch stream quality, record to a local file, capture stills and
 * toggle sound. initEvent builds the EZPlayer from the intent's serial number and channel, and
 * startRealPlay attaches the surface and messageHandler to it. SDK messages then flow through
 * messageHandler into onPlayStatusChanged, which writes the shared status field through setStatus.
 * Recording, capture, sound and PTZ act only while status is SUCCESS. Stream start, quality switch
 * and PTZ commands run on RxJava's single scheduler and report back on the main thread. onPause
 * stops recording and playback, and onResume restarts playback when status is not SUCCESS.
 */
package com.dalvoza.itbgp.ui;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalvoza.common.log.Logger;
import com.dalvoza.itbgp.R;
import com.dalvoza.itbgp.base.BaseYsVideoActivity;
import com.dalvoza.itbgp.util.ChannelUtils;
import com.dalvoza.itbgp.util.DisplayUtils;
import com.dalvoza.itbgp.util.FilePathHelper;
import com.dalvoza.itbgp.util.MediaSaver;
import com.dalvoza.itbgp.common.PlayerStatus;
import com.dalvoza.itbgp.widget.ControlButton;
import com.dalvoza.itbgp.widget.player.YsLiveVideoView;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZConstants.EZRealPlayConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.util.LogUtil;
import com.videogo.util.Utils;
import com.zyyoona7.popup.EasyPopup;
import com.zyyoona7.popup.XGravity;
import com.zyyoona7.popup.YGravity;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.PermissionRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class YsLiveVideoActivity extends BaseYsVideoActivity {

    @BindView(R.id.device_operation_yslive_choose_code_stream)
    TextView tvCodeStream;
    @BindView(R.id.device_operation_yslive_player)
    YsLiveVideoView videoPlayerView;
    @BindView(R.id.device_operation_yslive_area)
    FrameLayout frameLayout;
    @BindView(R.id.ll_title_bar)
    View mTitleBar;
    @BindView(R.id.device_operation_yslive_tv_camera_name)
    TextView tvCameraName;
    @BindView(R.id.device_operation_yslive_tv_time)
    TextView tvRecordTime;
    @BindView(R.id.device_operation_yslive_up_btn)
    ControlButton upBtn;
    @BindView(R.id.device_operation_yslive_down_btn)
    ControlButton downBtn;
    @BindView(R.id.device_operation_yslive_left_btn)
    ControlButton leftBtn;
    @BindView(R.id.device_operation_yslive_right_btn)
    ControlButton rightBtn;
    @BindView(R.id.device_operation_yslive_plus_btn)
    ControlButton ivPlus;
    @BindView(R.id.device_operation_yslive_sub_btn)
    ControlButton ivSub;

    @BindView(R.id.device_operation_yslive_voice_record_ll)
    View recordLl;

    @BindView(R.id.device_operation_yslive_record)
    ImageView ivRecord;

    @BindView( R.id.device_operation_yslive_voice)
    ImageView ivVoice;

    @BindView(R.id.device_operation_yslive_record_icon)
    ImageView ivRecording;


    /**
     * Shared playback state read by every user action and by the timer tick; only SUCCESS enables
     * them. It is written only through setStatus, so the player view always receives the same
     * value.
     */
    private PlayerStatus status = PlayerStatus.IDLE;
    /**
     * True only between a successful startLocalRecordWithFile and stopRecording; because
     * stopRecording returns early while this is false, pause, back and failure paths call it
     * without checking first.
     */
    private boolean recording;
    /**
     * Clock reading in milliseconds taken when recording began, either OSD time or device time; 0
     * means no recording and makes the timer tick skip its update.
     */
    private long recordStartTime = 0;
    /**
     * Changes only when openSound or closeSound returns true, so it follows what the player last
     * accepted rather than what was tapped.
     */
    protected boolean soundOn = false;
    //录像闪动动画
    private AlphaAnimation recordAnimation;
    //操作的通道号
    private String channelNo;
    //操作的摄像头名称
    private String cameraName;
    //操作摄像头所属的设备序列号
    private String devSerialNum;
    //视频码流等级
    private String videoLevel;

    //保存录像文件的全路径
    private String recordFilePath;

    /**
     * Created in initEvent only when both serial number and channel are present; otherwise it
     * stays null, which startRealPlay, the surface callbacks and onDestroy check for.
     */
    private EZPlayer player;
    /**
     * Registered on the texture view's holder, the same holder that startRealPlay and onResume
     * pass to the player.
     */
    private SurfaceHolder.Callback surfaceCallback;

    /**
     * 播放器消息处理
     */

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // finish自己了就不用处理后面的handler消息了
            if (isFinishing()) {
                // Messages queued before finish() are still delivered, so returning here keeps
                // them from updating views of a closing activity.
                return;
            }
            // Several connection and camera-info messages all map to LOADING, play success maps to
            // SUCCESS, and play failure forwards its error code; any other message is ignored.
            switch (msg.what) {
                // 云台操作失败
                case EZRealPlayConstants.MSG_PTZ_SET_FAIL:
                    // The PTZ failure code arrives in arg1 and chooses the toast in
                    // handlePtzError.
                    handlePtzError(msg);
                    break;
                // 视频尺寸变化
                case EZConstants.MSG_VIDEO_SIZE_CHANGED:
                    LogUtil.d("live", "MSG_VIDEO_SIZE_CHANGED");
                    try {
                        // The size comes as a "width:height" string, so "1920:1080" splits into
                        // 1920 and 1080; a malformed string or non-numeric part is caught and only
                        // printed.
                        String sizeText = (String) msg.obj;
                        String[] dimensions = sizeText.split(":");
                        int videoWidth = Integer.parseInt(dimensions[0]);
                        int videoHeight = Integer.parseInt(dimensions[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // 加载中
                case EZRealPlayConstants.MSG_GET_CAMERA_INFO_SUCCESS:
                case EZRealPlayConstants.MSG_REALPLAY_PLAY_START:
                case EZRealPlayConstants.MSG_REALPLAY_CONNECTION_START:
                case EZRealPlayConstants.MSG_REALPLAY_CONNECTION_SUCCESS:
                    onPlayStatusChanged(PlayerStatus.LOADING,0);
                    break;
                // 播放成功
                case EZRealPlayConstants.MSG_REALPLAY_PLAY_SUCCESS:
                    onPlayStatusChanged(PlayerStatus.SUCCESS,0);
                    break;
                // 播放失败
                case EZRealPlayConstants.MSG_REALPLAY_PLAY_FAIL:
                    // The ErrorInfo code is passed on so the player view can show it alongside the
                    // FAILED state.
                    ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                    int errorCode = errorInfo.errorCode;
                    Logger.d(errorInfo.toString());
                    onPlayStatusChanged(PlayerStatus.FAILED,errorCode);
                    break;
                default:
                    break;
            }
        }
    };




    /**
     * 根据摄像头名称显示摄像头名称
     */
    private void showCameraName() {
        // A null name shows "--" directly; a non-null name goes through
        // ChannelUtils.valueOrDefault with "--" as the fallback.
        if (cameraName != null)
            tvCameraName.setText(ChannelUtils.valueOrDefault(cameraName, "--"));
        else
            tvCameraName.setText("--");
    }


    private void startTimeUpdate() {
        // Emits once per second after subscription, delivered on the main thread, until the
        // disposable handed to addDisposable is disposed; a tick changes the label only while
        // playing and recording.
        Observable.interval(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Long>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    addDisposable(d);
                }

                @Override
                public void onNext(@NonNull Long tick) {
                    // Elapsed recording time is measured on the same clock that set
                    // recordStartTime: OSD time when the player has it, otherwise the device
                    // clock. If the clock source changes mid-recording, the difference can be
                    // meaningless, and the timeMillis > recordStartTime guard then just skips the
                    // update.
                    if (status == PlayerStatus.SUCCESS && player != null){
                        long timeMillis;
                        if(player.getOSDTime() == null){
                            timeMillis = System.currentTimeMillis();
                        }else{
                            timeMillis = player.getOSDTime().getTimeInMillis();
                        }
                        // For example, a start at 10,000 ms and a tick reading 75,000 ms leave
                        // 65,000 ms, which DisplayUtils.formatDuration turns into the shown text.
                        if (recording && recordStartTime > 0 && timeMillis > recordStartTime) {
                            timeMillis -= recordStartTime;
                            tvRecordTime.setText(DisplayUtils.formatDuration(timeMillis));
                        }
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
    }

    /**
     * 显示画质选择菜单
     */
    private void showCodeStreamMenu() {
        // The popup is 85 by 80 dp and is anchored below the quality label, right aligned and 3.7
        // dp lower; its two entries map to level 2 for the main stream and level 0 for the sub
        // stream, the same mapping initEvent applies to videoLevel.
        EasyPopup popupView = EasyPopup.create()
            .setContentView(this, R.layout.pop_yslive_define_layout)
            .setFocusAndOutsideEnable(true)
            .setWidth(DisplayUtils.dp2px(this, 85f))
            .setHeight(DisplayUtils.dp2px(this, 80f))
            .apply();
        popupView.showAtAnchorView(tvCodeStream, YGravity.BELOW, XGravity.ALIGN_RIGHT, 0, DisplayUtils.dp2px(this, 3.7f));
        popupView.findViewById(R.id.tv_define_HD).setOnClickListener(v -> {
            switchCodeStream(2);
            // The label changes as soon as the entry is tapped, before the background switch
            // reports success or failure.
            tvCodeStream.setText("主码流");
            popupView.dismiss();
        });

        popupView.findViewById(R.id.tv_define_smooth).setOnClickListener(v -> {
            switchCodeStream(0);
            tvCodeStream.setText("子码流");
            popupView.dismiss();
        });
    }

    /**
     * 开始录制
     */
    private void startRecording(){
        // Relies on toggleRecord having checked for SUCCESS, which implies a non-null player; a
        // new file path is made for each recording.
        recordFilePath = FilePathHelper.createRecordPath(this);
        if (player.startLocalRecordWithFile(recordFilePath)) {
            //开启录像成功
            com.blankj.utilcode.util.ToastUtils.showShort("开始录像 "+recordFilePath);
            recording = true;
            // The start time uses the same OSD-or-device clock choice as the timer tick, so the
            // tick's difference measures elapsed recording time.
            recordStartTime = player.getOSDTime()== null?System.currentTimeMillis():
                player.getOSDTime().getTimeInMillis();
            updateRecordIcon(recording);
        } else {
            com.blankj.utilcode.util.ToastUtils.showShort("开启录像异常");
        }
    }

    /**
     * 停止录像
     */
    private void stopRecording() {
        // Clearing recordStartTime and recording makes the next timer tick stop writing, and the
        // label is reset to "00:00".
        if (recording) {
            com.blankj.utilcode.util.ToastUtils.showShort("录制结束");
            recordStartTime = 0;
            player.stopLocalRecord();
            recording = false;
            tvRecordTime.setText("00:00");
            updateRecordIcon(recording);
            // The finished file is handed to MediaSaver only after stopLocalRecord, and the path
            // is then cleared for the next recording.
            MediaSaver.saveVideo(this, recordFilePath);
            recordFilePath = "";
        }
    }

    /**
     * 停止播放
     */
    private void stopRealPlay(){
        // Only a SUCCESS stream is stopped; setting IDLE first means onResume sees a non-SUCCESS
        // state and restarts playback.
        if (status == PlayerStatus.SUCCESS) {
            setStatus(PlayerStatus.IDLE);
            videoPlayerView.hideLoading();
            player.stopRealPlay();
        }
    }

    protected void toggleRecord() {
        // Requests storage and microphone permissions on every tap; the grant callback checks
        // recording when it runs to decide between start and stop.
        if (status != PlayerStatus.SUCCESS) {
            com.blankj.utilcode.util.ToastUtils.showShort("没有视频在播放");
            return;
        }
        PermissionRequest request = AndPermission.with(this).runtime()
            .permission("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO");
        request.onGranted(permissions -> {
            if (!recording) {
                startRecording();
            } else {
                stopRecording();
            }
        });
        request.onDenied(permissions -> com.blankj.utilcode.util.ToastUtils.showShort("需开启相应权限才可录制视频"));
        request.start();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ys_live_video;
    }

    @Override
    public void initView() {
        // Keeps the soft keyboard hidden whenever this window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Each extra that is absent stays null; initEvent then creates no player unless both
        // serial number and channel are non-empty.
        if (getIntent() != null) {
            cameraName = getIntent().getStringExtra("cameraName");
            channelNo = getIntent().getStringExtra("channelNo");
            devSerialNum = getIntent().getStringExtra("devSerialNum");
            videoLevel = getIntent().getStringExtra("videoLevel");
        }
        // The handler gets only a WeakReference to this activity, so holding the handler does not
        // keep the activity reachable.
        handler = new YsVideoHandler(new WeakReference<>(this));
    }

    @Override
    public void initListener() {
        // The player is attached to the surface when it is created and detached when it is
        // destroyed, so the SDK is not left drawing to a surface that no longer exists; both calls
        // are skipped while player is null.
        surfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (player != null) {
                    player.setSurfaceHold(holder);
                }
            }

            @Override
            public void surfaceChanged(
                SurfaceHolder holder,
                int format,
                int width,
                int height
                                      ) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player != null) {
                    player.setSurfaceHold(null);
                }
            }
        };

        videoPlayerView.getTextureView().getHolder().addCallback(surfaceCallback);

        // Each direction and zoom button sends START with its command on press and STOP with the
        // same command on release; controlPtz drops both while the stream is not SUCCESS.
        upBtn.setOnControlCallback(new ControlButton.ControlCallback() {
            @Override
            public void onPress() {
                controlPtz(EZConstants.EZPTZCommand.EZPTZCommandUp, EZConstants.EZPTZAction.EZPTZActionSTART);
            }

            @Override
            public void onStop() {
                controlPtz(EZConstants.EZPTZCommand.EZPTZCommandUp, EZConstants.EZPTZAction.EZPTZActionSTOP);
            }
        });
        downBtn.setOnControlCallback(new ControlButton.ControlCallback() {
            @Override
            public void onPress() {
                controlPtz(EZConstants.EZPTZCommand.EZPTZCommandDown, EZConstants.EZPTZAction.EZPTZActionSTART);
            }

            @Override
            public void onStop() {
                controlPtz(EZConstants.EZPTZCommand.EZPTZCommandDown, EZConstants.EZPTZAction.EZPTZActionSTOP);
            }
        });
        leftBtn.setOnControlCallback(new ControlButton.ControlCallback() {
            @Override
            public void onPress() {
                controlPtz(EZConstants.EZPTZCommand.EZPTZCommandLeft, EZConstants.EZPTZAction.EZPTZActionSTART);
            }

            @Override
            public void onStop() {
                controlPtz(EZConstants.EZPTZCommand.EZPTZCommandLeft, EZConstants.EZPTZAction.EZPTZActionSTOP);
            }
        });
        rightBtn.setOnControlCallback(new ControlButton.ControlCallback() {
            @Override
            public void onPress() {
                controlPtz(EZConstants.EZPTZCommand.EZPTZCommandRight, EZConstants.EZPTZAction.EZPTZActionSTART);

            }

            @Override
            public void onStop() {
                controlPtz(EZConstants.EZPTZCommand.EZPTZCommandRight, EZConstants.EZPTZAction.EZPTZActionSTOP);
            }
        });
        ivPlus.setOnControlCallback(new ControlButton.ControlCallback() {
            @Override
            public void onPress() {
                controlPtz(EZConstants.EZPTZCommand.EZPTZCommandZoomIn, EZConstants.EZPTZAction.EZPTZActionSTART);

            }

            @Override
            public void onStop() {
                controlPtz(EZConstants.EZPTZCommand.EZPTZCommandZoomIn, EZConstants.EZPTZAction.EZPTZActionSTOP);
            }
        });
        ivSub.setOnControlCallback(new ControlButton.ControlCallback() {
            @Override
            public void onPress() {
                controlPtz(EZConstants.EZPTZCommand.EZPTZCommandZoomOut, EZConstants.EZPTZAction.EZPTZActionSTART);
            }

            @Override
            public void onStop() {
                controlPtz(EZConstants.EZPTZCommand.EZPTZCommandZoomOut, EZConstants.EZPTZAction.EZPTZActionSTOP);

            }
        });
    }

    @Override
    public void initData() {
        showCameraName();
        // Opacity pulses between 0.1 and 1.0 every 300 ms and reverses without end;
        // updateRecordIcon starts and cancels it.
        recordAnimation = new AlphaAnimation(0.1f,1.0f);
        recordAnimation.setDuration(300);
        recordAnimation.setRepeatCount(Animation.INFINITE);
        recordAnimation.setRepeatMode(Animation.REVERSE);
        int screenH = DisplayUtils.getScreenHeight(this);
        ViewGroup.LayoutParams layoutParams = videoPlayerView.getLayoutParams();
        // Multiplying before dividing keeps integer division from giving 0: a 1920 px screen gives
        // 3840 / 3 = 1280 px.
        layoutParams.height = screenH * 2/3;
        videoPlayerView.setLayoutParams(layoutParams);
        videoPlayerView.initHandler();
    }



    @Override
    public void initEvent() {
        // Without both serial number and channel nothing starts: the player stays null and the
        // timer is never subscribed.
        if (!TextUtils.isEmpty(devSerialNum) && !TextUtils.isEmpty(channelNo)) {
            player = EZOpenSDK.getInstance().createPlayer(devSerialNum, ChannelUtils.toInt(channelNo));
            startRealPlay(videoPlayerView.getTextureView().getHolder());
            startTimeUpdate();
            // An empty videoLevel or "0" selects the sub stream at level 0; any other value, such
            // as "1", selects the main stream at level 2.
            tvCodeStream.setText((TextUtils.isEmpty(videoLevel) || videoLevel.equals("0")) ? "子码流" : "主码流");
            // This runs right after startRealPlay and restarts the stream in the background to
            // apply the level, on the same single thread, so only after that start has returned.
            switchCodeStream((TextUtils.isEmpty(videoLevel) || videoLevel.equals("0")) ? 0 : 2);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait shows the title bar and landscape hides it; any other orientation value leaves
        // it as it was.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mTitleBar.setVisibility(View.VISIBLE);
        } else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mTitleBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player!=null){
            // Release runs after super.onDestroy and only when a player was created.
            player.release();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen by returning to portrait; only a second back press in
        // portrait closes the screen.
        if (videoPlayerView.isFullscreen()){
            videoPlayerView.setOrientationPortrait();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        // Recording is stopped before playback, so the file is closed and saved while the stream
        // is still running.
        super.onPause();
        stopRecording();
        stopRealPlay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any state but SUCCESS, including LOADING or FAILED, calls startRealPlay again; with a
        // null player this only shows the loading view.
        if (status != PlayerStatus.SUCCESS){
            startRealPlay(videoPlayerView.getTextureView().getHolder());
        }
    }

    @OnClick({ R.id.finality_iv_back, R.id.device_operation_yslive_voice, R.id.device_operation_yslive_capture,
        R.id.device_operation_yslive_record,R.id.device_operation_yslive_replay,
        R.id.device_operation_yslive_choose_code_stream})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.finality_iv_back:
                // Stopping first saves any recording in progress before the activity finishes.
                stopRecording();
                finish();
                break;
            case R.id.device_operation_yslive_record:
                toggleRecord();
                break;
            case R.id.device_operation_yslive_capture:
                // Each capture gets a new path from FilePathHelper; capturePicture checks status
                // and permissions before anything is written.
                capturePicture(FilePathHelper.createCapturePath(this));
                break;
            case R.id.device_operation_yslive_voice:
                // toggleSound chooses open or close from the soundOn field and updates the icon
                // itself.
                toggleSound(soundOn);
                break;
            case R.id.device_operation_yslive_replay:
                // All three values must be non-empty; the bundle uses the same keys that initView
                // reads from the intent.
                if (!TextUtils.isEmpty(cameraName)
                    && !TextUtils.isEmpty(channelNo)
                    && !TextUtils.isEmpty(devSerialNum)){
                    Bundle bundle = new Bundle();
                    bundle.putString("cameraName",cameraName);
                    bundle.putString("channelNo",channelNo);
                    bundle.putString("devSerialNum",devSerialNum);
                    openActivity(YsPlayBackListActivity.class,bundle);
                } else {
                    showToast("参数不全");
                }
                break;
            case R.id.device_operation_yslive_choose_code_stream:
                showCodeStreamMenu();
                break;

        }
    }

    @Override
    protected void onReconnect() {
        // Restarts with the current texture holder; startRealPlay sets LOADING again before
        // starting.
        startRealPlay(videoPlayerView.getTextureView().getHolder());
    }

    @Override
    public void onPlay() {
        setStatus(PlayerStatus.LOADING);
        videoPlayerView.showLoading();
        startRealPlay(videoPlayerView.getTextureView().getHolder());
    }

    /**
     * 切换视频品质
     * @param codeStream 品质
     */
    private void switchCodeStream(int codeStream){
        // Stop, level change and restart run off the main thread because the SDK calls block, on
        // the single thread that startRealPlay uses, so they follow a start in flight; the result
        // is true only if all three succeed.
        Single.create((SingleOnSubscribe<Boolean>) emitter -> {
            try{
                boolean stopPlay = player.stopRealPlay();
                // Integer.valueOf throws on a non-numeric or null channel, which the catch below
                // turns into a false result.
                boolean changeQuality = EZOpenSDK.getInstance().setVideoLevel(devSerialNum, Integer.valueOf(channelNo), codeStream);
                boolean startPlay = player.startRealPlay();
                // Every step runs even if an earlier one fails: a failed stop followed by a
                // successful level change and start still yields false.
                emitter.onSuccess(stopPlay && changeQuality && startPlay);
            } catch (Exception e){
                Logger.d("切换码流异常" + e.getMessage());
                emitter.onSuccess(false);
            }
        }).subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(result -> {
                // The result is only logged; status and the label are not changed here.
                Logger.d("切换码流"+(result?"成功":"失败"));
            }).isDisposed();
    }

    /**
     * Called from messageHandler and from background-result observers, so the work is posted to
     * the UI thread; the view receives every status with its code, while only SUCCESS, FAILED and
     * EXCEPTION change local state.
     */
    public void onPlayStatusChanged(PlayerStatus newStatus,int errorCode){
        runOnUiThread(() -> {
            videoPlayerView.onStatusChanged(newStatus,errorCode);
            switch (newStatus){
                case SUCCESS:
                    setStatus(PlayerStatus.SUCCESS);
                    Logger.e("播放成功");
                    break;
                case FAILED:
                    // Recording is stopped first so the file is saved, then status is set, then
                    // the SDK stream is stopped; FAILED and EXCEPTION follow the same order.
                    stopRecording();
                    setStatus(PlayerStatus.FAILED);
                    player.stopRealPlay();
                    Logger.d("播放失败");
                    break;
                case EXCEPTION:
                    stopRecording();
                    setStatus(PlayerStatus.EXCEPTION);
                    player.stopRealPlay();
                    Logger.d("取流异常");
                    break;
                // IDLE and LOADING reach the view only; status keeps whatever startRealPlay or
                // stopRealPlay last set.
                case IDLE:
                    break;
                case LOADING:
                    break;
            }
        });
    }

    /**
     * 抓拍
     */
    protected void capturePicture(String path){
        // Uses the same playing check as recording but asks only for storage permissions, since no
        // audio is captured.
        if (status != PlayerStatus.SUCCESS) {
            com.blankj.utilcode.util.ToastUtils.showShort("没有视频在播放");
            return;
        }
        PermissionRequest request = AndPermission.with(this).runtime()
            .permission("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        request.onGranted(permissions -> {
            savePicture(path);
        });
        request.onDenied(permissions -> com.blankj.utilcode.util.ToastUtils.showShort("需开启文件读写权限才可进行抓图"));
        request.start();
    }

    private void savePicture(String path){
        // saveCapture runs on the io scheduler, and its true or false result is shown on the main
        // thread with the saved path on success.
        Single.create((SingleOnSubscribe<Boolean>) emitter -> {
            emitter.onSuccess(MediaSaver.saveCapture(this,player,path));
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SingleObserver<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {
                    addDisposable(d);
                }

                @Override
                public void onSuccess(Boolean saved) {
                    if (saved){
                        Logger.d("抓拍成功，路径 : "+ path);
                        com.blankj.utilcode.util.ToastUtils.showShort("抓拍成功，路径 : "+ path);
                    } else {
                        Logger.d("抓拍失败");
                        com.blankj.utilcode.util.ToastUtils.showShort("抓拍失败");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    Log.e("appdev","YsLiveVideoAty onError exception : "+e.getMessage());
                    com.blankj.utilcode.util.ToastUtils.showShort("抓拍失败");
                }
            });
    }

    private void controlPtz(EZConstants.EZPTZCommand ezPtzCommand, EZConstants.EZPTZAction ezPtzAction) {
        // Commands are dropped unless the stream is playing and a serial number is known, so press
        // and release both do nothing in that case.
        if (status != PlayerStatus.SUCCESS) {
            // 播放失败情况下，不能操作
            return;
        }
        if (TextUtils.isEmpty(devSerialNum)) {
            return;
        }

        // One thread runs the commands in the order sent, so a STOP never overtakes its START.
        Single.create((SingleOnSubscribe<Boolean>) emitter -> {
            boolean success;
            try {
                // The channel is converted with ChannelUtils.toInt, as in createPlayer; a
                // BaseException from the SDK becomes a false result.
                success = EZOpenSDK.getInstance().controlPTZ(devSerialNum, ChannelUtils.toInt(channelNo), ezPtzCommand, ezPtzAction, 1);
            } catch (BaseException e) {
                e.printStackTrace();
                success = false;
            }
            emitter.onSuccess(success);
        }).subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe();
    }


    /**
     * Does the only write to status; the null check covers calls made before the player view is
     * bound.
     */
    private void setStatus(PlayerStatus newStatus) {
        status = newStatus;
        if (videoPlayerView != null)
            videoPlayerView.setStatus(status);
    }


    /**
     * Each known PTZ error code in arg1 selects a toast message resource, several codes share one
     * message, one group shows nothing, and any unlisted code gets the default message.
     */
    private void handlePtzError(Message msg) {
        Logger.d("handlePtzControlFail:" + msg.arg1);
        switch (msg.arg1) {
            case 380500:
                Utils.showToast(YsLiveVideoActivity.this, 2131755053, msg.arg1);
                break;
            case 380502:
                Utils.showToast(YsLiveVideoActivity.this, 2131755208, msg.arg1);
                break;
            case 380503:
                Utils.showToast(YsLiveVideoActivity.this, 2131755216, msg.arg1);
                break;
            case 380504:
                Utils.showToast(YsLiveVideoActivity.this, 2131755214, msg.arg1);
                break;
            case 380505:
                Utils.showToast(YsLiveVideoActivity.this, 2131755217, msg.arg1);
                break;
            case 380506:
                Utils.showToast(YsLiveVideoActivity.this, 2131755210, msg.arg1);
                break;
            case 380507:
            case 380508:
            case 380512:
                Utils.showToast(YsLiveVideoActivity.this, 2131755213, msg.arg1);
                break;
            case 380510:
                Utils.showToast(YsLiveVideoActivity.this, 2131755215, msg.arg1);
                break;
            case 380511:
                Utils.showToast(YsLiveVideoActivity.this, 2131755218, msg.arg1);
                break;
            case 380514:
                Utils.showToast(YsLiveVideoActivity.this, 2131755211, msg.arg1);
                break;

            case 380513:
            case 380518:
            case 380516:
            case 380515:
            case 380517:
            case 380501:
            case 380509:
                break;
            default:
                Utils.showToast(YsLiveVideoActivity.this, 2131755212, msg.arg1);
                break;
        }
    }

    /**
     * 设备录像闪动
     */
    private void updateRecordIcon(boolean recording){
        // Starting shows the blinking dot and the record bar with the recording icon; stopping
        // cancels the animation, clears it from the view and hides both. Nothing happens while the
        // views or the animation are not yet set up.
        if (ivRecord != null){
            ivRecord.setImageResource(recording ?
                R.mipmap.ic_video_recording : R.mipmap.ic_video_record);
            if (recordAnimation != null){
                if (recording){
                    ivRecording.setVisibility(View.VISIBLE);
                    ivRecording.setAnimation(recordAnimation);
                    recordAnimation.start();
                    recordLl.setVisibility(View.VISIBLE);
                }else {
                    recordAnimation.cancel();
                    ivRecording.clearAnimation();
                    ivRecording.setVisibility(View.GONE);
                    recordLl.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 更新声音图标
     * @param enable 是否开启声音
     */
    private void updateVoiceIcon(boolean enable){
        // Open and closed sound use separate icons; the call is skipped while the view is not
        // bound.
        if (ivVoice != null){
            ivVoice.setImageResource(enable ? R.mipmap.ic_live_voice_open : R.mipmap.ic_live_voice_close);
        }
    }

    /**
     * 切换声音开关
     * @param enable 当前是否已开启声音
     */
    protected void toggleSound(boolean enable) {
        // Shows a toast and returns unless playing; the soundOn field picks open or close, and the
        // icon is refreshed even when the SDK call fails, so it keeps showing the unchanged state.
        if (status != PlayerStatus.SUCCESS) {
            com.blankj.utilcode.util.ToastUtils.showShort("没有视频在播放");
            return;
        }
        if (!soundOn) {
            if (player.openSound()) {
                soundOn = true;
            }
        } else {
            if (player.closeSound()) {
                soundOn = false;
            }
        }
        updateVoiceIcon(soundOn);
    }

    /**
     * 开始实况播放
     * @param holder SurfaceHolder
     */
    protected void startRealPlay(SurfaceHolder holder) {
        // LOADING and the spinner are set before the null checks, so with no player or holder the
        // status stays LOADING and nothing starts.
        setStatus(PlayerStatus.LOADING);
        videoPlayerView.showLoading();
        if (player!= null && holder != null) {
            // Surface and message handler are set again on every start, so restarts after pause or
            // reconnect use the current holder and route SDK messages to messageHandler.
            player.setSurfaceHold(holder);
            player.setHandler(messageHandler);
            // startRealPlay blocks, so it runs on a background thread, the single one that
            // switchCodeStream also uses; a false return is turned into FAILED with code -1, while
            // success arrives later as handler message 102.
            Observable.create((ObservableOnSubscribe<Boolean>) emitter -> emitter.onNext(player.startRealPlay()))
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Boolean started) {
                        // A true result changes nothing here; SUCCESS is set only when
                        // messageHandler reports play success.
                        if (!started){
                            onPlayStatusChanged(PlayerStatus.FAILED,-1);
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
