/*
 * Plays back one camera's recorded video between a begin and end time, with sound, recording and
 * an on-screen clock. Intent extras supply the URL, the time range and the camera. onPlayStart
 * asks the server for a playback URL, stores it in playUrl and goes through playVideo to
 * startRealPlay, which starts the player off the main thread with this activity as its status
 * callback. Player callbacks return through onPlayerStatus, which switches to the UI thread and
 * updates the shared status field. A one-second timer reads that field to refresh the clock and
 * the recording duration, and reports failure once playback runs past the end time.
 */
package com.dalvoza.itbgp.ui;

import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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
import com.dalvoza.itbgp.bean.PlayBackBean;
import com.dalvoza.itbgp.util.MediaSaver;
import com.dalvoza.itbgp.util.ChannelUtils;
import com.dalvoza.itbgp.util.GsonProvider;
import com.dalvoza.itbgp.util.FilePathHelper;
import com.dalvoza.itbgp.util.DisplayUtils;
import com.dalvoza.itbgp.util.DateFormatUtils;
import com.dalvoza.itbgp.util.TimeFormatter;
import com.dalvoza.itbgp.common.PlayerStatus;
import com.dalvoza.itbgp.widget.player.VideoPlayerView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.PermissionRequest;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import hik.common.isms.hpsclient.AbsTime;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * handler, playUrl, rtspUrl, addDisposable and checkRtspUrl are used here but not declared here,
 * so they come from BaseVideoActivity; every Rx subscription is handed to addDisposable.
 */
public class PlayBackVideoActivity extends BaseVideoActivity {

    @BindView(R.id.title_bar)
    View titleBar;
    @BindView(R.id.title)
    TextView titleTv;
    @BindView(R.id.video_player_view)
    VideoPlayerView videoPlayerView;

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

    @BindView(R.id.frame_layout)
    FrameLayout frameLayout;

    private HikVideoPlayer player;
    /**
     * Shared playback state, changed only through setStatus; the OSD timer, toggleSound and
     * capturePicture act only when it is SUCCESS.
     */
    private PlayerStatus status = PlayerStatus.IDLE;

    private String recordPath;
    private boolean recording;
    /**
     * OSD time in milliseconds when recording began; 0 means no recording, and the timer shows no
     * duration while it is 0.
     */
    private long recordStartTime = 0;

    private AlphaAnimation blinkAnimation; //录像时闪动动画
    private TextureView.SurfaceTextureListener textureListener;
    /**
     * startRealPlay stores enableSound's return value here, and toggleSound changes it only when
     * enableSound returns true, so the field tracks what the player accepted.
     */
    protected boolean soundEnabled = false; //默认关闭声音

    private CameraInfoBean cameraInfo;
    private String beginTime;
    private String endTime;
    /**
     * Millisecond form of endTime; the timer treats an OSD time more than 2000 ms past it as the
     * end of playback.
     */
    private long endMillis;//回放结束时间

    @Override
    public int getLayoutId() {
        return R.layout.activity_play_back_live;
    }

    @Override
    public void initView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Missing extras leave these fields null; initData and onPlayStart handle a null
        // cameraInfo.
        if (getIntent() != null) {
            playUrl = getIntent().getStringExtra("videoUrl");
            beginTime = getIntent().getStringExtra("beginTime");
            endTime = getIntent().getStringExtra("endTime");
            cameraInfo = (CameraInfoBean) getIntent().getSerializableExtra("cameraInfo");
        }
        // The handler gets only a weak reference, so pending delayed messages do not hold the
        // activity strongly.
        handler = new VideoHandler(new WeakReference<>(this));
        //初始化播放对象
        player = HikVideoPlayerFactory.provideHikVideoPlayer();
        videoPlayerView.setSource(player, beginTime, endTime);
        // Computed once here; the OSD timer compares every tick against it.
        endMillis = TimeFormatter.toMillis(endTime);
        //闪烁动画
        blinkAnimation = new AlphaAnimation(0.1f, 1.0f);
        blinkAnimation.setDuration(300);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
    }

    @Override
    public void initData() {
        // Title and name label both fall back to "--" when the camera or its name is missing.
        if (null != cameraInfo) {
            tvCameraName.setText(ChannelUtils.valueOrDefault(cameraInfo.getCameraName(), "--"));
            titleTv.setText(ChannelUtils.valueOrDefault(cameraInfo.getCameraName(), "--"));
        } else {
            tvCameraName.setText("--");
            titleTv.setText("--");
        }

        int screenHeight = DisplayUtils.getScreenHeight(this);
        ViewGroup.LayoutParams layoutParams = videoPlayerView.getLayoutParams();
        // Integer arithmetic: a 1920 px screen gives 2 * 1920 / 3 = 1280 px; a 1000 px screen
        // gives 2000 / 3 = 666 after truncation.
        layoutParams.height = 2 * screenHeight / 3;
        videoPlayerView.setLayoutParams(layoutParams);
    }

    @Override
    public void initEvent() {
        // Message 2 is posted only when the intent carried a URL; VideoHandler handles it after
        // 300 ms.
        if (!TextUtils.isEmpty(playUrl)) {
            handler.sendEmptyMessageDelayed(2, 300L);
        }

        // The timer starts whether or not a URL was given; its disposable is registered through
        // addDisposable in onSubscribe.
        startOsdTimer();
    }


    /**
     * Ticks every second on the main thread, so it can touch views and read status without extra
     * switching.
     */
    private void startOsdTimer() {
        Observable
                .interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        if (status == PlayerStatus.SUCCESS) {
                            long osdTime = player.getOSDTime();
                            if (null != tvCameraTime) {
                                tvCameraTime.setText(player != null ? DateFormatUtils.formatMillis(osdTime, null)
                                        : "0000-00-00 00:00:00");
                            }

                            // Example: recording began at OSD 50_000 and the clock now reads
                            // 62_000, so 12_000 ms is passed to formatDuration.
                            if (recording && recordStartTime > 0 && osdTime > recordStartTime) {
                                long diff = osdTime - recordStartTime;
                                tvRecordTime.setText(DisplayUtils.formatDuration(diff));
                            }

                            // Example: with endMillis 1_000_000, a report fires at OSD 1_002_001
                            // or later. The timer runs on the UI thread, where runOnUiThread
                            // executes at once, so status becomes FAILED and later ticks skip this
                            // block.
                            if (osdTime > endMillis + 2000) {
                                reportPlayError();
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

    @Override
    protected void playVideo() {
        // The surface comes from the player view's TextureView; startRealPlay skips the player
        // call when it is null.
        if (checkRtspUrl()) {
            startRealPlay(videoPlayerView.getTextureView().getSurfaceTexture());
        }
    }

    @Override
    @WorkerThread
    public void onPlayerStatus(@NonNull HikVideoPlayerCallback.Status status, int code) {
        // Callbacks may arrive on a player thread, and this method is also called directly from UI
        // code; both paths end up on the UI thread before views or status change.
        runOnUiThread(() -> {
            videoPlayerView.onStatusChanged(status, code);
            switch (status) {
                case SUCCESS:
                    setStatus(PlayerStatus.SUCCESS);
                    Logger.e("播放成功");
                    break;
                case FAILED:
                    // Recording is stopped and saved before stopPlay, while the player still holds
                    // the stream; stopRecord does nothing when no recording is running.
                    stopRecord();
                    setStatus(PlayerStatus.FAILED);
                    player.stopPlay();
                    Logger.d("播放失败");
                    break;
                case EXCEPTION:
                    stopRecord();
                    setStatus(PlayerStatus.EXCEPTION);
                    player.stopPlay();
                    Logger.d("取流异常");
                    break;
            }
        });


    }

    @Override
    public void onPlayStart() {
        // Loading is shown first; the actual start happens after requestPlaybackUrl returns a URL.
        setStatus(PlayerStatus.LOADING);
        videoPlayerView.showLoading();
        // Without a camera index code there is nothing to request, so the state moves to STOPPING
        // and the spinner is hidden.
        if (null == cameraInfo || TextUtils.isEmpty(cameraInfo.getCameraIndexCode())) {
            setStatus(PlayerStatus.STOPPING);
            videoPlayerView.hideLoading();
            ToastUtils.showShort("视频信息异常");
            return;
        }
        requestPlaybackUrl(cameraInfo.getCameraIndexCode());
    }

    /**
     * Reuses the FAILED path, so recording stops and playback ends with the player's last error
     * code.
     */
    public void reportPlayError() {
        onPlayerStatus(HikVideoPlayerCallback.Status.FAILED, player.getLastError());
    }

    protected void startRealPlay(SurfaceTexture surfaceTexture) {
        setStatus(PlayerStatus.LOADING);
        videoPlayerView.showLoading();
        // Needs both a player and a surface; the begin and end strings become the player's AbsTime
        // range.
        if (null != player && null != surfaceTexture) {
            player.setSurfaceTexture(surfaceTexture);
            AbsTime startTime = TimeFormatter.toAbsTime(beginTime);
            AbsTime endAbsTime = TimeFormatter.toAbsTime(endTime);
            // startPlayback runs on an io thread, and its single Boolean result returns on the
            // main thread. A SUCCESS status arrives later through onPlayerStatus, because this
            // activity is the callback.
            Observable
                    .<Boolean>create(emitter -> emitter.onNext(
                            player.startPlayback(rtspUrl, startTime, endAbsTime, PlayBackVideoActivity.this)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(Boolean success) {
                            if (!success) {
                                // A refused start takes the same FAILED path as a player callback.
                                onPlayerStatus(HikVideoPlayerCallback.Status.FAILED, player.getLastError());
                            } else {
                                //播放成功打开声音
                                soundEnabled = player.enableSound(true);
                                // The icons follow enableSound's return value, so a refused
                                // request shows muted.
                                updateVoiceUi(soundEnabled);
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

    public void seekTo(AbsTime absTime) {
        // Seeking is blocked while recording, and status is left unchanged.
        if (recording) {
            ToastUtils.showShort("请结束录制后再进行操作");
            return;
        }
        setStatus(PlayerStatus.LOADING);
        videoPlayerView.showLoading();
        if (player == null) {
            return;
        }
        // The seek runs on an io thread. A refusal takes the FAILED path, while an accepted seek
        // stays LOADING until the player reports a status through onPlayerStatus.
        Observable
                .<Boolean>create(emitter -> {
                    emitter.onNext(player.seekAbsPlayback(absTime, PlayBackVideoActivity.this));
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Boolean success) {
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

    /**
     * 请求回放地址
     *
     * @param cameraId 视频设备id
     */
    protected void requestPlaybackUrl(String cameraId) {
        // Expected body: status "1", plus a data field holding a JSON string whose code is "0" and
        // whose own data parses as PlayBackBean; the URL is requested over rtsp for the same begin
        // and end times.
        addDisposable(EasyHttp.get("/itbgp/videoDev/getCameraInfoPlaybackUrl")
                .params("cameraIndexCode", cameraId)
                .params("protocol", "rtsp")
                .params("expand", "streamform%3Dps")
                .params("beginTime", beginTime)
                .params("endTime", endTime)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String status = jsonObject.optString("status");
                            if ("1".equals(status)) {
                                String data = jsonObject.optString("data");
                                // The outer data field is itself JSON text, so it is parsed a
                                // second time.
                                JSONObject dataJson = new JSONObject(data);
                                // getString throws when "code" is missing; the catch below then
                                // reports it as EXCEPTION, which ends the loading state.
                                String code = dataJson.getString("code");
                                if ("0".equals(code)) {
                                    String playbackData = dataJson.optString("data");
                                    PlayBackBean playBackBean =
                                            GsonProvider.getGson().fromJson(playbackData, PlayBackBean.class);
                                    // playUrl is replaced by the server's URL before playVideo,
                                    // whose checkRtspUrl decides whether playback starts.
                                    playUrl = playBackBean.getUrl();
                                    playVideo();
                                } else {
                                    ToastUtils.showShort("获取播放地址失败");
                                }
                            } else {
                                ToastUtils.showShort("获取数据失败");
                            }
                        } catch (Exception e) {
                            // A missing inner data field gives an empty string, which Gson turns
                            // into null; getUrl then throws and lands here as EXCEPTION with code
                            // -1.
                            e.printStackTrace();
                            onPlayerStatus(HikVideoPlayerCallback.Status.EXCEPTION, -1);
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        Logger.d(e.getMessage());
                        // A toast is shown only when the error carries a non-empty message.
                        if (!TextUtils.isEmpty(e.getMessage())) {
                            ToastUtils.showShort(e.getMessage());
                        }
                    }
                }));
    }


    /**
     * Keeps the field and the player view's display in step; every status change in this class
     * goes through here.
     */
    private void setStatus(PlayerStatus status) {
        this.status = status;
        if (videoPlayerView != null) {
            videoPlayerView.setStatus(status);
        }
    }

    /**
     * 切换音频开关
     * <p>
     * 如果播放不成功，enableSound操作无效
     */
    protected void toggleSound(boolean isSoundOn) {
        // enableSound is only attempted during successful playback.
        if (this.status != PlayerStatus.SUCCESS) {
            ToastUtils.showShort("没有视频在播放");
            return;
        }
        // Toggles from the stored state. The field changes only when enableSound returns true, so
        // a refused call leaves both the state and the icons as they were.
        if (!soundEnabled) {
            if (player.enableSound(true)) {
                soundEnabled = true;
            }
        } else {
            if (player.enableSound(false)) {
                soundEnabled = false;
            }
        }
        updateVoiceUi(soundEnabled);
    }

    /**
     * 开始录制
     */
    private void startRecord() {
        recordPath = FilePathHelper.createRecordPath(this);
        if (player.startRecord(recordPath)) {
            ToastUtils.showShort("开始录像 " + recordPath);
            recording = true;
            // The start point is taken from the stream's OSD clock, so the displayed duration
            // follows playback time rather than wall time.
            recordStartTime = player.getOSDTime();
            updateRecordUi(true);
        } else {
            ToastUtils.showShort("开启录像异常");
        }
    }

    /**
     * 结束录制
     */
    private void stopRecord() {
        // Guarded by recording, so the failure paths can call this even when nothing is being
        // recorded.
        if (recording) {
            recordStartTime = 0;
            ToastUtils.showShort("录制结束");
            // The player stops writing before MediaSaver.saveVideo receives the path, and the path
            // is cleared afterwards.
            player.stopRecord();
            recording = false;
            tvRecordTime.setText("00:00");
            updateRecordUi(false);
            MediaSaver.saveVideo(this, recordPath);
            recordPath = "";
        }
    }

    private void updateRecordUi(boolean isRecord) {
        // The UI is updated only when these three views are bound; blinkAnimation comes from
        // initView.
        if (ivRecord != null && tvRecord != null && ivRecordHint != null) {
            ivRecord.setImageResource(isRecord ? R.mipmap.ic_video_record_video_recording : R.mipmap.ic_video_vo1_record);
            tvRecord.setText(isRecord ? "录制中" : "录制");
            if (blinkAnimation != null) {
                if (isRecord) {
                    ivRecordHint.setVisibility(View.VISIBLE);
                    // One animation object drives both views, so starting it once makes them blink
                    // together.
                    ivRecordHint.setAnimation(blinkAnimation);

                    ivRecording.setVisibility(View.VISIBLE);
                    ivRecording.setAnimation(blinkAnimation);

                    blinkAnimation.start();

                    recordLl.setVisibility(View.VISIBLE);
                } else {
                    // The shared animation is cancelled, then detached from each view before the
                    // view is hidden.
                    blinkAnimation.cancel();
                    ivRecordHint.clearAnimation();
                    ivRecordHint.setVisibility(View.GONE);

                    ivRecording.clearAnimation();
                    ivRecording.setVisibility(View.GONE);

                    recordLl.setVisibility(View.GONE);
                }
            }
        }
    }

    private void updateVoiceUi(boolean isAudioOpen) {
        if (ivVoice != null && tvVoice != null) {
            ivVoice.setImageResource(isAudioOpen ? R.mipmap.ic_video_vo1_turn_on : R.mipmap.ic_video_vo1_turn_off);
            // When sound is on, the label offers muting; when sound is off, it shows the muted
            // state.
            tvVoice.setText(isAudioOpen ? "静音" : "已静音");
        }
    }

    protected void capturePicture(String path) {
        // Capturing is refused unless playback has reached SUCCESS.
        if (this.status != PlayerStatus.SUCCESS) {
            ToastUtils.showShort("没有视频在播放");
            return;
        }
        PlayerRequestHolder.noop();
    }
}
