/*
 * Plays back a device's recorded video between a begin and end time taken from the launching
 * intent, and lets the user toggle sound, take snapshots and record clips locally. startPlayback
 * starts the SDK player on an IO thread, and the SDK then reports progress as messages to
 * playerHandler. showStatus turns those messages into a PlayerStatus, kept in playerStatus and
 * mirrored to the player view; the snapshot, record and sound actions first require it to be
 * SUCCESS. A one-second ticker reads the player's OSD time to update the on-screen clock and the
 * recording timer. recording, recordStartTime and recordFilePath hold one recording from
 * startRecording to stopRecording, which the failure states, onPause and the back button all call
 * first.
 */
package com.dalvoza.itbgp.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.res.Configuration;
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

import com.blankj.utilcode.util.ToastUtils;
import com.dalvoza.common.log.Logger;
import com.dalvoza.itbgp.R;
import com.dalvoza.itbgp.base.BaseYsVideoActivity;
import com.dalvoza.itbgp.util.ChannelUtils;
import com.dalvoza.itbgp.util.DateFormatUtils;
import com.dalvoza.itbgp.util.DisplayUtils;
import com.dalvoza.itbgp.util.FilePathHelper;
import com.dalvoza.itbgp.util.MediaSaver;
import com.dalvoza.itbgp.util.TimeFormatter;
import com.dalvoza.itbgp.common.PlayerStatus;
import com.dalvoza.itbgp.widget.player.YsVideoPlayerView;
import com.videogo.openapi.EZConstants.EZPlaybackConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.PermissionRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class YsPlayBackVideoActivity extends BaseYsVideoActivity {
    @BindView(R.id.tv_camera_time)
    TextView tvCameraTime;
    @BindView(R.id.tv_camera_name)
    TextView tvCameraName;
    @BindView(R.id.iv_voice)
    ImageView ivVoice;
    @BindView(R.id.tv_voice)
    TextView tvVoice;
    @BindView(R.id.iv_record)
    ImageView ivRecord;
    @BindView(R.id.iv_record_hint)
    ImageView ivRecordHint;
    @BindView(R.id.tv_record)
    TextView tvRecord;
    @BindView(R.id.record_ll)
    View recordLl;
    @BindView(R.id.tv_record_time)
    TextView tvRecordTime;
    @BindView(R.id.iv_recording)
    ImageView ivRecording;
    @BindView(R.id.title_bar)
    View titleBar;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.frame_layout)
    FrameLayout frameLayout;
    @BindView(R.id.ys_video_player_view)
    YsVideoPlayerView ysVideoPlayerView;
    private String cameraName;
    private String channelNo;
    private String devSerialNum;
    /**
     * Start of the playback window in milliseconds from the intent extras (0 when absent);
     * startPlayback converts it and endTime to Calendar through TimeFormatter.
     */
    private long beginTime;
    private long endTime;
    /**
     * Created once in initView from the device serial and channel, shared by every playback,
     * sound, capture and record call, and released in onDestroy.
     */
    private EZPlayer player;
    /**
     * Target file of the current recording: set in startRecording, handed to MediaSaver and reset
     * to an empty string in stopRecording.
     */
    private String recordFilePath;
    /**
     * 视频Surface变化监听
     */
    private SurfaceHolder.Callback surfaceCallback;
    /*视频控制*/
    private PlayerStatus playerStatus = PlayerStatus.IDLE;
    /*录制控制*/
    private boolean recording;
    /*录制动画*/
    private AlphaAnimation blinkAnimation;
    /**
     * OSD time in milliseconds at which the current recording began, or 0 when not recording or
     * not yet stamped; while it is 0 the ticker leaves the timer label alone.
     */
    private long recordStartTime;

    /**
     * 播放是否开启声音
     */
    protected boolean soundOn = false;

    /**
     * Drives the once-a-second refresh of the camera clock and the recording timer from the
     * player's OSD time; it runs until the subscription handed to addDisposable is disposed.
     */
    private void startTimeUpdates() {
        // interval never completes, and ticks are moved to the main thread because they touch
        // views.
        Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(@NonNull Long tick) {

                        // In any state other than SUCCESS the clock and timer stay frozen at their
                        // last text.
                        if (playerStatus != PlayerStatus.SUCCESS) {
                            return;
                        }

                        // Stays 0 when there is no player or no OSD time yet; the clock then shows
                        // the all-zero placeholder.
                        long osdTimeMillis = 0;
                        if (player != null && player.getOSDTime() != null) {
                            osdTimeMillis = player.getOSDTime().getTimeInMillis();
                        }

                        if (tvCameraTime != null) {
                            if (player != null && player.getOSDTime() != null) {
                                tvCameraTime.setText(DateFormatUtils.formatMillis(osdTimeMillis
                                        , null));
                            } else {
                                tvCameraTime.setText("0000-00-00 00:00:00");
                            }
                        }
                        if (recording) {
                            // Example: recording stamped at 10000 and OSD now 75000 gives 65000 ms
                            // for formatDuration; an unstamped start or an OSD time not past the
                            // start leaves the label as it was.
                            if (recordStartTime <= 0) {
                                return;
                            } else if (osdTimeMillis <= recordStartTime) {
                                return;
                            }
                            long duration = osdTimeMillis - recordStartTime;
                            tvRecordTime.setText(DisplayUtils.formatDuration(duration));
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

    @Override
    public int getLayoutId() {
        return R.layout.activity_ys_play_back_video;
    }

    /**
     * Receives the SDK's playback messages once startPlayback registers it with setHandler, and
     * maps each message code to a status through showStatus.
     */
    @SuppressLint("HandlerLeak")
    private Handler playerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Logger.e("handleMessage:" + msg.what);

            // Messages arriving while the activity is finishing are dropped, so no status change
            // or stopPlayback runs on a closing screen.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case EZPlaybackConstants.MSG_REMOTEPLAYBACK_PLAY_FINISH:
                    onPlaybackFinished();
                    break;
                case EZPlaybackConstants.MSG_REMOTEPLAYBACK_PLAY_SUCCUSS:
                    showStatus(PlayerStatus.SUCCESS, 0);
                    break;
                case EZPlaybackConstants.MSG_REMOTEPLAYBACK_PLAY_FAIL:
                    showStatus(PlayerStatus.FAILED, -1);
                    break;
                // File found, stream started and connection made are intermediate steps, so each
                // keeps the view in loading.
                case EZPlaybackConstants.MSG_REMOTEPLAYBACK_SEARCH_FILE_SUCCUSS:
                case EZPlaybackConstants.MSG_REMOTEPLAYBACK_PLAY_START:
                case EZPlaybackConstants.MSG_REMOTEPLAYBACK_CONNECTION_SUCCESS:
                    showStatus(PlayerStatus.LOADING, 0);
                    break;
                case EZPlaybackConstants.MSG_REMOTEPLAYBACK_CONNECTION_EXCEPTION:
                    showStatus(PlayerStatus.EXCEPTION, -1);
                    break;
                // A failed file search ends the same way as a failed play: FAILED with code -1.
                case EZPlaybackConstants.MSG_REMOTEPLAYBACK_SEARCH_FILE_FAIL:
                    showStatus(PlayerStatus.FAILED, -1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 播放完毕
     */
    public void onPlaybackFinished() {
        // Code -1 goes to the view with FINISH; showStatus then ends any recording and stops
        // playback.
        showStatus(PlayerStatus.FINISH, -1);
    }

    /**
     * 开始/结束录制
     */
    protected void requestRecordPermission() {
        // One button both starts and stops recording, and both directions need storage and audio
        // permission; without a playing video nothing is requested.
        if (playerStatus != PlayerStatus.SUCCESS) {
            ToastUtils.showShort("没有视频在播放");
            return;
        }
        final PermissionRequest request = AndPermission.with(this).runtime()
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.RECORD_AUDIO);
        // The grant callback decides the direction from recording at the time the grant arrives.
        request.onGranted(permissions -> {
            if (!recording) {
                startRecording();
            } else {
                stopRecording();
            }
        });
        request.onDenied(permissions -> ToastUtils.showShort("需开启相应权限才可录制视频"));
        request.start();
    }

    @Override
    public void initListener() {
        // Keeps the player's surface in step with the texture view: attached when the surface is
        // created, detached with null when it is destroyed, so the player never draws to a
        // destroyed surface.
        surfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (player != null) {
                    player.setSurfaceHold(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player != null) {
                    player.setSurfaceHold(null);
                }
            }
        };
        // Registered on the same holder that startPlayback receives.
        ysVideoPlayerView.getTextureView().getHolder().addCallback(surfaceCallback);
    }

    @Override
    public void onBackPressed() {
        // In full screen the first back press only returns to portrait and is consumed.
        if (ysVideoPlayerView.isFullScreen()) {
            ysVideoPlayerView.setOrientationPortrait();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //横竖屏变化大小
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                //竖屏
                titleBar.setVisibility(View.VISIBLE);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                //横屏
                titleBar.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released only here, after the base teardown.
        super.onDestroy();
        if (player != null) {
            player.release();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The recording is stopped and saved before playback is stopped.
        stopRecording();
        stopPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // stopPlayer resets SUCCESS to IDLE, so returning to the screen restarts playback from the
        // stored begin time.
        if (playerStatus != PlayerStatus.SUCCESS) {
            startPlayback(ysVideoPlayerView.getTextureView().getHolder());
        }
    }

    @OnClick({R.id.back_iv, R.id.iv_voice, R.id.iv_capture, R.id.iv_record})
    public void onViewClicked(View view) {
        // Routes the bound clicks by view id; for capture the file path is made before the
        // permission check, so it exists even if the request is denied.
        int viewId = view.getId();
        if (viewId == 2131296644) {
            onPlay();

        } else if (viewId == R.id.iv_voice) {
            toggleSound(soundOn);

        } else if (viewId == R.id.back_iv) {
            // The back button ends and saves any recording before closing.
            stopRecording();
            finish();

        } else if (viewId == R.id.iv_capture) {
            capturePicture(FilePathHelper.createCapturePath(this));

        } else if (viewId == R.id.iv_record) {
            requestRecordPermission();

        }
    }

    @Override
    public void initView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (getIntent() != null) {
            cameraName = getIntent().getStringExtra("cameraName");
            channelNo = getIntent().getStringExtra("channelNo");
            devSerialNum = getIntent().getStringExtra("devSerialNum");
            beginTime = getIntent().getLongExtra("beginTime", 0);
            endTime = getIntent().getLongExtra("endTime", 0);
        }
        // Fills the base class's handler field; the handler holds this activity only through a
        // WeakReference.
        handler = new BaseYsVideoActivity.YsVideoHandler(new WeakReference<>(this));
        // ChannelUtils turns the channel extra into the int the SDK needs; the player view gets
        // the same player and time range.
        player = EZOpenSDK.getInstance().createPlayer(devSerialNum, ChannelUtils.toInt(channelNo));
        ysVideoPlayerView.setPlayerAndRange(player, beginTime, endTime);
        // Fades from 0.1 to full opacity in 300 ms and back, forever, so one blink lasts 600 ms;
        // updateRecordIcon shares it between both recording indicators.
        blinkAnimation = new AlphaAnimation(0.1f, 1.0f);
        blinkAnimation.setDuration(300);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
    }

    @Override
    public void initData() {
        // A missing or empty name shows "--" in both the overlay and the title.
        if (!TextUtils.isEmpty(cameraName)) {
            tvCameraName.setText(cameraName);
            titleTv.setText(cameraName);
        } else {
            tvCameraName.setText("--");
            titleTv.setText("--");
        }

        /*播放器高度为屏幕宽度的2/3*/
        int width = DisplayUtils.getScreenWidth(this);
        ViewGroup.LayoutParams layoutParams = ysVideoPlayerView.getLayoutParams();
        // Multiplying before dividing keeps the integer result closer: width 1001 gives 2002 / 3 =
        // 667, whereas 1001 / 3 * 2 would give 666.
        layoutParams.height = 2 * width / 3;

        ysVideoPlayerView.setLayoutParams(layoutParams);
    }

    @Override
    public void initEvent() {
        // Starts the first playback and the clock ticker.
        startPlayback(ysVideoPlayerView.getTextureView().getHolder());
        startTimeUpdates();
    }

    @Override
    protected void onReconnect() {
        // Same sequence as onPlay: the status and loading indicator are reset before the player is
        // started again.
        setPlayerStatus(PlayerStatus.LOADING);
        ysVideoPlayerView.showLoading();
        startPlayback(ysVideoPlayerView.getTextureView().getHolder());
    }

    /**
     * 重新播放
     */
    @Override
    public void onPlay() {
        setPlayerStatus(PlayerStatus.LOADING);
        ysVideoPlayerView.showLoading();
        startPlayback(ysVideoPlayerView.getTextureView().getHolder());
    }

    /**
     * 更新状态
     *
     * @param status 状态信息
     * @param code   状态码
     */
    public void showStatus(PlayerStatus status, int code) {
        // Posted to the UI thread because the calls may come from the SDK handler or an Rx
        // observer, and both the view and the player are touched.
        runOnUiThread(() -> {
            ysVideoPlayerView.updateStatus(status, code);
            switch (status) {
                case SUCCESS:
                    //更新状态，可更改图标、提示文字等
                    setPlayerStatus(PlayerStatus.SUCCESS);
                    Logger.e("播放成功");
                    break;
                case FAILED:
                    // Each terminal state ends and saves any recording before the player stops, so
                    // the clip is closed while the stream is still open.
                    stopRecording();
                    setPlayerStatus(PlayerStatus.FAILED);
                    player.stopPlayback();
                    Logger.d("播放失败");
                    break;
                case EXCEPTION:
                    stopRecording();
                    setPlayerStatus(PlayerStatus.EXCEPTION);
                    player.stopPlayback();
                    Logger.d("取流异常");
                    break;
                case FINISH:
                    stopRecording();
                    setPlayerStatus(PlayerStatus.FINISH);
                    player.stopPlayback();
                    Logger.d("播放完毕");
                    break;
                default:
                    break;
            }
        });
    }


    private void updateVoiceIcon(boolean soundOn) {
        // The views are null after unbind, so late calls do nothing.
        if (ivVoice == null || tvVoice == null) {
            return;
        }
        ivVoice.setImageResource(soundOn ? R.mipmap.bg_icon_voice_white : R.mipmap.bg_icon_voice_white_closed);
        tvVoice.setText(soundOn ? "静音" : "已静音");
    }

    /**
     * 截图
     *
     * @param filePath 截到filePath目录下
     */
    protected void capturePicture(String filePath) {

        // Capturing needs a playing video and storage permission; the file is written only after
        // the grant.
        if (playerStatus != PlayerStatus.SUCCESS) {
            ToastUtils.showShort("没有视频在播放");
            return;
        }
        final PermissionRequest request = AndPermission.with(this).runtime()
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE);
        request.onGranted(permissions -> {
            // MediaSaver reports success as a boolean, which picks the toast and the log line.
            boolean result = MediaSaver.saveCapture(this, player, filePath);
            if (result) {
                Logger.e("抓拍成功，路径 : " + filePath);
                ToastUtils.showShort("抓拍成功，路径 : " + filePath);
            } else {
                Logger.d("抓拍失败");
                ToastUtils.showShort("抓拍失败");
            }

            Log.e("devlog", "YsPlayBackVideoAty isCaptureSuccess : " + result);
        });
        request.onDenied(permissions -> ToastUtils.showShort("需开启文件读写权限才可进行抓图"));
        request.start();
    }

    /**
     * 更新录制图标
     */
    private void updateRecordIcon(boolean startRecord) {

        // Returns early when any of these three views is already unbound.
        if (ivRecord == null || tvRecord == null || ivRecordHint == null) {
            return;
        }
        ivRecord.setImageResource(startRecord ? R.mipmap.bg_icon_recording : R.mipmap.bg_icon_record_white);
        tvRecord.setText(startRecord ? "录制中" : "录制");
        if (blinkAnimation != null) {
            // Starting shows both indicators blinking with the shared animation and reveals the
            // timer row; stopping cancels the animation, clears it from both views and hides them
            // all.
            if (startRecord) {
                ivRecordHint.setVisibility(View.VISIBLE);
                ivRecordHint.setAnimation(blinkAnimation);
                ivRecording.setVisibility(View.VISIBLE);
                ivRecording.setAnimation(blinkAnimation);
                blinkAnimation.start();
                recordLl.setVisibility(View.VISIBLE);
            } else {
                blinkAnimation.cancel();
                ivRecordHint.clearAnimation();
                ivRecordHint.setVisibility(View.GONE);
                ivRecording.clearAnimation();
                ivRecording.setVisibility(View.GONE);
                recordLl.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps the field and the player view's status in step; code that writes the field directly
     * leaves the view showing the old status.
     */
    private void setPlayerStatus(PlayerStatus playerStatus) {
        this.playerStatus = playerStatus;
        if (ysVideoPlayerView != null) {
            ysVideoPlayerView.setStatus(playerStatus);
        }
    }

    /**
     * 开启/关闭声音
     */
    protected void toggleSound(boolean open) {
        // Acts on the soundOn field; the flag changes only when the SDK reports that opening or
        // closing succeeded, so the icon follows the player's real state.
        if (playerStatus != PlayerStatus.SUCCESS) {
            ToastUtils.showShort("没有视频在播放");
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
     * 开始回放
     */
    protected void startPlayback(final SurfaceHolder holder) {
        // The loading state is set before the null checks, so with no player or surface the view
        // stays in loading and nothing starts.
        setPlayerStatus(PlayerStatus.LOADING);
        ysVideoPlayerView.showLoading();
        if (this.player == null || holder == null) {
            return;
        }
        // The surface and handler are attached before starting, so the first SDK messages already
        // reach playerHandler.
        this.player.setSurfaceHold(holder);
        this.player.setHandler(playerHandler);
        final Calendar beginTime = TimeFormatter.toCalendar(this.beginTime);
        final Calendar endTime = TimeFormatter.toCalendar(this.endTime);
        // The start call runs on an IO thread and emits one boolean, which is delivered on the
        // main thread; errors are ignored and the stream never completes.
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> emitter.onNext(this.player
                .startPlayback(beginTime, endTime)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Boolean isSuccess) {
                        // Loading is hidden whatever the result; false moves to FAILED, while
                        // success leaves the status to the handler messages.
                        ysVideoPlayerView.hideLoading();
                        if (!isSuccess) {
                            showStatus(PlayerStatus.FAILED, -1);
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

    /**
     * 回放跳转
     *
     * @param calendar 播放时间
     */
    public void seekPlayback(Calendar calendar) {
        // Seeking is refused while recording; otherwise the view shows loading until the SDK
        // messages report the new state.
        if (recording) {
            ToastUtils.showShort("请结束录制后再进行操作");
            return;
        }
        setPlayerStatus(PlayerStatus.LOADING);
        ysVideoPlayerView.showLoading();
        if (null == player) {
            return;
        }
        // The seek runs on an IO thread like startPlayback; only a false result changes the status
        // here.
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> emitter.onNext(player.seekPlayback(calendar))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Boolean isSuccess) {
                        if (!isSuccess) {
                            showStatus(PlayerStatus.FAILED, -1);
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

    private void stopPlayer() {
        // Stops only a playing stream and sets IDLE directly, without updating the view, so
        // onResume sees a non-SUCCESS status and starts again.
        if (playerStatus == PlayerStatus.SUCCESS) {
            playerStatus = PlayerStatus.IDLE;
            player.stopPlayback();
        }
    }

    /**
     * 开启录像
     */
    private void startRecording() {
        // A new file path is made for each recording; if the SDK refuses to start, recording stays
        // false and the path is kept until the next attempt.
        recordFilePath = FilePathHelper.createRecordPath(this);
        if (player.startLocalRecordWithFile(recordFilePath)) {
            ToastUtils.showShort("开始录像 " + recordFilePath);
            recording = true;
            // The start is stamped from the OSD clock so the timer in startTimeUpdates compares
            // like with like; before the player has an OSD time it stays unstamped (0).
            recordStartTime = player.getOSDTime() == null ? 0L : player.getOSDTime().getTimeInMillis();
            updateRecordIcon(recording);

        } else {
            ToastUtils.showShort("开启录像异常");
        }
    }

    /**
     * 结束录像
     */
    private void stopRecording() {
        // Returns at once when not recording, so the pause, back and failure paths can all call it
        // without stopping twice.
        if (!recording) {
            return;
        }
        recordStartTime = 0L;
        ToastUtils.showShort("录制结束");
        player.stopLocalRecord();
        recording = false;
        // The timer label returns to "00:00" for the next recording.
        tvRecordTime.setText("00:00");
        updateRecordIcon(false);
        // The finished file is handed to MediaSaver before the path is cleared.
        MediaSaver.saveVideo(this, recordFilePath);
        recordFilePath = "";
    }
}
