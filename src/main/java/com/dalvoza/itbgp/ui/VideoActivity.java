/*
 * Shows a live camera stream on a TextureView sized to 16:9, with controls for snapshots, sound,
 * local recording, full screen, a playback list, pan-tilt control and switching to another camera
 * of the same project. The field mPlayerStatus is the shared state that every action checks.
 * startPlay sets LOADING, the player callback sets SUCCESS, FAILED or EXCEPTION, and surface
 * destruction moves SUCCESS to STOPPING so that the next available surface restarts playback. A
 * one-second timer reads the player's OSD time to drive the clock and the recording duration.
 * Server calls load the project's camera list into a switch popup and send pan-tilt commands;
 * picking a camera stops the stream and reloads its play address.
 */
package com.dalvoza.itbgp.ui;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.hikvision.open.hikvideoplayer.HikVideoPlayer;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerCallback;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerFactory;
import com.orhanobut.logger.Logger;
import com.dalvoza.itbgp.R;
import com.dalvoza.itbgp.adapter.CameraAdapter;
import com.dalvoza.itbgp.base.BaseVideoActivity;
import com.dalvoza.itbgp.bean.CameraInfoBean;
import com.dalvoza.itbgp.bean.ListDataBean;
import com.dalvoza.itbgp.common.PlayerStatus;
import com.dalvoza.itbgp.utils.DateUtil;
import com.dalvoza.itbgp.utils.FormatUtil;
import com.dalvoza.itbgp.utils.GsonUtil;
import com.dalvoza.itbgp.utils.MyUtils;
import com.dalvoza.itbgp.utils.PlayerUtils;
import com.dalvoza.itbgp.utils.recyclerview.RecyclerViewUtils;
import com.dalvoza.itbgp.widget.CameraControlPop;
import com.dalvoza.itbgp.widget.TriangleDrawable;
import com.yanzhenjie.permission.AndPermission;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zyyoona7.popup.EasyPopup;
import com.zyyoona7.popup.XGravity;
import com.zyyoona7.popup.YGravity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

@Deprecated
public class VideoActivity extends BaseVideoActivity {

    @BindView(R.id.result_hint_text)
    TextView playHintText;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.rl_content)
    RelativeLayout contentView;
    @BindView(R.id.frame_layout)
    FrameLayout frameLayout;
    @BindView(R.id.iv_live_voice)
    ImageView ivVoice;
    @BindView(R.id.tv_voice_hint)
    TextView tvVoice;
    @BindView(R.id.iv_live_record)
    ImageView ivRecord;
    @BindView(R.id.tv_record_hint)
    TextView tvRecord;
    @BindView(R.id.iv_record_hint)
    ImageView ivRecordHint;
    @BindView(R.id.iv_recording)
    ImageView ivRecording;
    @BindView(R.id.ll_record)
    View recordLl;
    @BindView(R.id.tv_camera_time)
    TextView tvCameraTime;
    @BindView(R.id.tv_record_time)
    TextView tvRecordTime;
    @BindView(R.id.tv_camera_name)
    TextView tvCameraName;
    @BindView(R.id.tv_switch)
    TextView switchTv;
    @BindView(R.id.texture_view)
    TextureView textureView;
    @BindView(R.id.titleBar)
    View mTitleBar;

    /**
     * Created once in initParams; every playback, sound, snapshot and recording call goes through
     * this instance.
     */
    private HikVideoPlayer mPlayer;
    /**
     * Lifecycle of the stream: only SUCCESS allows snapshots, sound, recording and pan-tilt, and
     * only STOPPING makes an available surface restart playback.
     */
    private PlayerStatus mPlayerStatus = PlayerStatus.IDLE;//播放状态
    private boolean isRecording;//是否正在录像
    /**
     * OSD time read when recording began; the timer subtracts it from the current OSD time, and 0
     * means no duration is shown.
     */
    private long startRecordTime = 0;//开始录像录像时的OSDTime
    @SuppressWarnings("WeakerAccess")
    protected boolean isVoiceOpen = false;
    /**
     * One animation shared by both recording indicators, so starting or cancelling it affects both
     * at once.
     */
    private AlphaAnimation recordAnim;
    private String projectId;
    private CameraControlPop cameraControlPop;

    private CameraInfoBean mCameraInfoBean;

    private EasyPopup popupWindow;

    @Override
    public int setLayoutId() {
        return R.layout.aty_video;
    }

    /**
     * Reads the intent extras, builds the player and the record-blink animation, and fixes the
     * player area's height before any layout pass.
     */
    @Override
    public void initParams() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // previewUri, projectId and mCameraInfoBean stay null if the extras are absent; later
        // steps check for that and show "--" or a toast.
        if (null != getIntent()) {
            previewUri = getIntent().getStringExtra("videoUrl");
            projectId = getIntent().getStringExtra("projectId");
            mCameraInfoBean = (CameraInfoBean) getIntent().getSerializableExtra("cameraInfo");
        }
        mPlayer = HikVideoPlayerFactory.provideHikVideoPlayer();

        playHandler = new VideoHandler(new WeakReference<BaseVideoActivity>(this));

        // Fades from 10% to full opacity over 300 ms and then back, repeating until cancelled in
        // changeVideoRecordStatus.
        recordAnim = new AlphaAnimation(0.1f, 1.0f);
        recordAnim.setDuration(300);
        recordAnim.setRepeatCount(Animation.INFINITE);
        recordAnim.setRepeatMode(Animation.REVERSE);

        // 播放区域按 16:9 设置高度
        final int screenWidth = PlayerUtils.getScreenWidth(this);
        ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
        // Integer math truncates: a 1080 px wide screen gives 1080 * 9 / 16 = 607 px, not 607.5.
        params.height = screenWidth * 9 / 16;
        frameLayout.setLayoutParams(params);

    }

    @Override
    public void initView() {
        if (null != mCameraInfoBean) {
            tvCameraName.setText(FormatUtil.getNotNullString(mCameraInfoBean.getCameraName(), "--"));
        } else {
            tvCameraName.setText("--");
        }
    }

    /**
     * Wires the surface callbacks that pause and resume the stream, and the pan-tilt popup whose
     * commands go to httpControl.
     */
    @Override
    public void bindEvent() {
        surfaceTextureListener = new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Restarts only a stream that surface destruction stopped; a stream that is idle,
                // failed or still loading is left alone.
                if (mPlayerStatus == PlayerStatus.STOPPING) {
                    startPlay(textureView.getSurfaceTexture());
                    Logger.e("onSurfaceTextureAvailable: startRealPlay");
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Moves to STOPPING only from SUCCESS, which is the single state the
                // available-surface callback answers by restarting playback.
                if (mPlayerStatus == PlayerStatus.SUCCESS) {
                    mPlayerStatus = PlayerStatus.STOPPING;
                    mPlayer.stopPlay();
                    Logger.e("onSurfaceTextureDestroyed: stopPlay");
                }
                // Returning true lets the TextureView release the SurfaceTexture it destroys; onPause,
                // calling this hook by hand, ignores the result, so the surface is not freed there.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        };
        textureView.setSurfaceTextureListener(surfaceTextureListener);

        // The popup reports each direction command with a start or stop flag; "30" is passed as
        // the speed argument of httpControl, and without a camera the command is dropped.
        cameraControlPop = CameraControlPop.create(this, (command, isStart) -> {
            if (null != mCameraInfoBean) {
                httpControl(mCameraInfoBean.getCameraIndexCode(), "30", command, isStart);
            }
        }).setDimView(contentView).apply();
    }

    /**
     * Kept as a field so onResume and onPause can call the same callbacks by hand when the surface
     * outlives a pause.
     */
    private TextureView.SurfaceTextureListener surfaceTextureListener;

    @OnClick({R.id.iv_back, R.id.iv_full_screen, R.id.result_hint_text, R.id.iv_live_capture,
            R.id.iv_live_voice, R.id.iv_live_record,
            R.id.tv_switch, R.id.iv_live_direction, R.id.iv_play_back})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Recording is ended before finishing, so the player closes the record file while
                // it is still valid.
                stopRecord();
                finish();
                break;
            case R.id.iv_full_screen:
                enterFullScreen();
                break;
            case R.id.iv_live_capture:
                videoCapture(MyUtils.getCaptureImagePath(this));
                break;
            case R.id.iv_live_voice:
                // The argument is ignored by enableVoice, which toggles based on the isVoiceOpen
                // field itself.
                enableVoice(isVoiceOpen);
                break;
            case R.id.iv_live_record:
                recordVideo();
                break;
            case R.id.result_hint_text:
                // The hint text doubles as the retry button shown after FAILED or EXCEPTION;
                // tapping it fetches a fresh play address.
                refreshPreviewUrl();
                break;
            case R.id.tv_switch:
                if (!TextUtils.isEmpty(projectId)) {
                    // Without a projectId the camera list can't be fetched, so the popup is never
                    // offered.
                    showSwitchPop(switchTv);
                } else {
                    ToastUtils.showShort("项目ID获取失败");
                }
                break;
            case R.id.iv_live_direction:
                // Pan-tilt commands are only offered while a stream is playing.
                if (mPlayerStatus != PlayerStatus.SUCCESS) {
                    ToastUtils.showShort("请在视频播放的时候进行云台控制");
                } else {
                    if (null != cameraControlPop) {
                        cameraControlPop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                    }
                }
                break;
            case R.id.iv_play_back:
                Bundle bundle = new Bundle();
                // The playback list gets the current camera when there is one; otherwise it
                // receives an empty bundle.
                if (null != mCameraInfoBean) {
                    bundle.putSerializable("cameraInfo", mCameraInfoBean);
                }
                startAct(PlayBackListActivity.class, bundle);
                break;
        }
    }

    /**
     * Starts the clock timer and preloads the camera list without showing it, so the first tap on
     * the switch button can open the popup at once.
     */
    @Override
    public void loadData() {
        pollGetVideoTime();

        if (!TextUtils.isEmpty(projectId)) {
            httpGetCameraList(projectId, false);
        }
    }

    /**
     * Ticks every second and handles each tick on the main thread; the subscription is handed to
     * addDisposable.
     */
    private void pollGetVideoTime() {
        Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        // Ticks are ignored unless the stream is playing, so the clock freezes on
                        // the last value when playback stops.
                        if (mPlayerStatus == PlayerStatus.SUCCESS) {
                            long osdTime = mPlayer.getOSDTime();
                            if (null != tvCameraTime) {
                                if (null != mPlayer) {
                                    tvCameraTime.setText(DateUtil.longToDate(osdTime, null));
                                } else {
                                    tvCameraTime.setText("0000-00-00 00:00:00");
                                }
                            }
                            // Duration is the OSD time elapsed since recording began: a start of
                            // 1,000,000 ms and a current 1,065,000 ms give 65,000 ms, formatted by
                            // converLongTimeToStr. Requiring osdTime > startRecordTime skips ticks
                            // where the clock hasn't advanced yet.
                            if (isRecording && startRecordTime > 0 && osdTime > startRecordTime) {
                                final long duration = osdTime - startRecordTime;
                                tvRecordTime.setText(PlayerUtils.converLongTimeToStr(duration));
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
     * Switching is refused while recording so the record file stays tied to one camera; otherwise
     * the old stream is stopped before the new camera's address is requested.
     */
    private void changeVideoInfo(CameraInfoBean cameraInfoBean) {
        if (!isRecording) {
            stopVideo();
            mCameraInfoBean = cameraInfoBean;
            initView();//重新初始化title
            refreshPreviewUrl();//拿新的视频播放地址并播放
        } else {
            ToastUtils.showShort("请结束录制后再进行设备切换");
        }
    }

    /**
     * 获取摄像头列表
     *
     * @param projectId 项目ID
     */
    private void httpGetCameraList(String projectId, boolean isShowPop) {
        String url = "/itbgp/project/getProjectRegionsCameraInfoList";
        addDisposable(EasyHttp.get(url).params("projectId", projectId)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        Logger.e(e.getMessage());
                        if (!TextUtils.isEmpty(e.getMessage())) {
                            ToastUtils.showShort(e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        Logger.e(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.optString("status");
                            // A status of "1" marks success; data is a JSON string that Gson maps
                            // to ListDataBean to get the camera list.
                            if ("1".equals(status)) {//成功
                                String data = jsonObject.optString("data");
                                List<CameraInfoBean> list = GsonUtil.gson().fromJson(data, ListDataBean.class).getDataList();
                                // An empty list builds no popup, so popupWindow keeps its previous
                                // value and showSwitchPop does not loop back into another fetch.
                                if (list.size() > 0) {
                                    createSwitchPop(list);
                                    if (isShowPop) showSwitchPop(switchTv);
                                } else {
                                    ToastUtils.showShort("暂无设备");
                                }
                            } else {//失败
                                ToastUtils.showShort("获取其他设备失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }));
    }

    /**
     * 创建切换设备的Pop
     *
     * @param cameraList
     */
    private void createSwitchPop(List<CameraInfoBean> cameraList) {
        popupWindow = EasyPopup.create().setContext(this)
                .setContentView(R.layout.popup_switch).setAnimationStyle(R.style.RightTop2PopAnim)
                .setOnViewListener((contentView, popup) -> {
                    View viewArrow = contentView.findViewById(R.id.v_arrow);
                    // Draws the popup's pointer arrow as a white triangle drawable.
                    viewArrow.setBackground(new TriangleDrawable(12, 0xFFFFFFFF));
                    if (null != cameraList && cameraList.size() > 0) {
                        RecyclerView recyclerView = contentView.findViewById(R.id.rv_camera);
                        CameraAdapter adapter = new CameraAdapter(cameraList);
                        RecyclerViewUtils.initCommonRecyclerView(EasyHttp.getContext(), recyclerView,
                                adapter, null);
                        adapter.setOnItemClickListener((parent, view, position) -> {
                            // Choosing a camera stops the current stream and loads the new one
                            // through changeVideoInfo, then closes the popup.
                            changeVideoInfo(cameraList.get(position));
                            if (null != popupWindow) {
                                popupWindow.dismiss();
                            }
                        });
                    }
                })
                .setFocusAndOutsideEnable(true)
                .apply();
    }

    /**
     * 显示切换设备的Pop
     *
     * @param view
     */
    private void showSwitchPop(View view) {
        // A missing popup triggers a fetch with isShowPop true, which builds the popup and calls
        // back here to show it; a popup that is already showing also triggers a fresh fetch
        // instead of a second display.
        if (null == popupWindow || popupWindow.isShowing()) {
            httpGetCameraList(projectId, true);
        } else {
            // Centres the popup against the title bar: a 120 px title bar and a 60 px anchor give
            // (120 - 60) / 2 = 30 px of extra drop.
            final int dy = (mTitleBar.getHeight() - view.getHeight()) / 2; //按标题栏与锚点的高度差向下偏移
            popupWindow.showAtAnchorView(view, YGravity.BELOW, XGravity.ALIGN_RIGHT, 0, dy);
        }
    }

    /**
     * 摄像头转动接口
     *
     * @param cameraIndexCode 摄像机唯一编号
     * @param command         转动命令
     * @param speed           转动速度
     */
    private void httpControl(String cameraIndexCode, String speed, String command, boolean isStart) {
        // Empty commands are dropped before any request is sent.
        if (TextUtils.isEmpty(command)) return;
        String url = "/itbgp/project/cameraControlling";
        addDisposable(EasyHttp.get(url).params("cameraIndexCode", cameraIndexCode)
                .params("action", isStart ? "0" : "1")
                .params("command", command)
                .params("speed", speed)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        Logger.e(e.getMessage());
                        if (!TextUtils.isEmpty(e.getMessage())) {
                            ToastUtils.showShort(e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        Logger.e(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.optString("status");
                            // An operation counts as done only when status is "1" and data.code is
                            // "0"; a status other than "1" is ignored without any message.
                            if ("1".equals(status)) {//成功
                                String data = jsonObject.optString("data");
                                JSONObject dataJson = new JSONObject(data);
                                String code = dataJson.optString("code");
                                if (!"0".equals(code)) {
                                    ToastUtils.showShort("操作失败");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A TextureView that stayed available through the pause never fires its callback again, so
        // the listener is called by hand here to restart a stream stopped in onPause.
        if (textureView.isAvailable() && null != surfaceTextureListener) {
            surfaceTextureListener.onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }
        if (!TextUtils.isEmpty(previewUri)) {
            // Message 2 is posted to playHandler after a 300 ms delay, and only when the intent
            // supplied an address.
            playHandler.sendEmptyMessageDelayed(2, 300);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Recording is ended before playback stops so the file is closed while the stream is
        // alive.
        stopRecord();
        if (textureView.isAvailable() && null != surfaceTextureListener) {
            Logger.e("onPause: onSurfaceTextureDestroyed");
            // Calling the destroy hook by hand stops a playing stream and marks it STOPPING, which
            // lets onResume restart it.
            surfaceTextureListener.onSurfaceTextureDestroyed(textureView.getSurfaceTexture());
        }
    }

    /*******************************************************视频等相关的业务方法***********************************************************************************/

    @Override
    @WorkerThread
    public void onPlayerStatus(@NonNull HikVideoPlayerCallback.Status status, int errorCode) {
        runOnUiThread(() -> {
            // Any reported status ends loading, so the spinner is hidden before the status is
            // examined.
            progressBar.setVisibility(View.GONE);
            switch (status) {
                case SUCCESS:
                    mPlayerStatus = PlayerStatus.SUCCESS;
                    playHintText.setVisibility(View.GONE);
                    // Keeps the display awake only while frames are arriving.
                    textureView.setKeepScreenOn(true);
                    break;
                case FAILED:
                    mPlayerStatus = PlayerStatus.FAILED;
                    playHintText.setVisibility(View.VISIBLE);
                    playHintText.setText("预览失败，点击重试");
                    stopRecord();
                    break;
                case EXCEPTION:
                    // On a stream exception, recording is stopped first and the stream is then
                    // closed explicitly; on a plain failure there is nothing to stop.
                    stopRecord();
                    mPlayerStatus = PlayerStatus.EXCEPTION;
                    mPlayer.stopPlay();
                    playHintText.setVisibility(View.VISIBLE);
                    playHintText.setText("取流发生异常，点击重试");
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * 全屏
     */
    @SuppressWarnings("WeakerAccess")
    protected void enterFullScreen() {
        // A null camera code is passed on when no camera info is known.
        String cameraIndexCode = null;
        if (null != mCameraInfoBean) {
            cameraIndexCode = mCameraInfoBean.getCameraIndexCode();
        }
        enterFullScreenAty(this, previewUri, cameraIndexCode);
    }

    /**
     * Refuses unless playing, then asks for storage permission at runtime; the picture is taken
     * only after permission is granted, at the path worked out by the caller.
     */
    @Override
    protected void videoCapture(String path) {
        if (mPlayerStatus != PlayerStatus.SUCCESS) {
            ToastUtils.showShort("没有视频在播放");
            return;
        }
        AndPermission.with(this)
                .runtime()
                .permission("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .onGranted(permissions -> {

                    if (mPlayer.capturePicture(path)) {
                        Logger.e("抓拍成功，路径 : " + path);
                        ToastUtils.showShort("抓拍成功，路径 : " + path);
                    } else {
                        Logger.e("抓拍失败");
                        ToastUtils.showShort("抓拍失败");
                    }

                })
                .onDenied(permissions -> {
                    ToastUtils.showShort("需开启文件读写权限才可进行抓图");
                })
                .start();
    }

    @Override
    protected void enableVoice(boolean isOpen) {
        if (mPlayerStatus != PlayerStatus.SUCCESS) {
            ToastUtils.showShort("没有视频在播放");
            return;
        }
        if (!isVoiceOpen) {
            if (mPlayer.enableSound(true)) {
                isVoiceOpen = true;
            }
        } else {
            if (mPlayer.enableSound(false)) {
                isVoiceOpen = false;
            }
        }
        changeVoiceStatus(isVoiceOpen);
    }

    /**
     * Needs a playing stream plus storage and microphone permission; each granted request toggles
     * recording on or off.
     */
    protected void recordVideo() {
        if (mPlayerStatus != PlayerStatus.SUCCESS) {
            ToastUtils.showShort("没有视频在播放");
            return;
        }

        AndPermission.with(this)
                .runtime()
                .permission("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.RECORD_AUDIO")
                .onGranted(permissions -> {
                    if (!isRecording) {
                        startRecord();
                    } else {
                        stopRecord();
                    }
                })
                .onDenied(permissions -> ToastUtils.showShort("需开启相应权限才可录制视频"))
                .start();
    }

    /**
     * On success, the OSD time at the start is stored as the base for the timer's duration
     * display; on failure the recording state is left untouched.
     */
    private void startRecord() {
        String recordPath = MyUtils.getLocalRecordPath(this);
        if (mPlayer.startRecord(recordPath)) {
            ToastUtils.showShort("开始录像 " + recordPath);
            isRecording = true;
            startRecordTime = mPlayer.getOSDTime();
            changeVideoRecordStatus(isRecording);
        } else {
            ToastUtils.showShort("开启录像异常");
        }
    }

    /**
     * Does nothing when not recording, which lets the back button, onPause and the failure paths
     * call it every time.
     */
    private void stopRecord() {
        if (isRecording) {
            // Zeroing the start time stops the timer from writing durations before the label is
            // reset.
            startRecordTime = 0;
            ToastUtils.showShort("录制结束");
            mPlayer.stopRecord();
            isRecording = false;
            tvRecordTime.setText("00:00");
            changeVideoRecordStatus(isRecording);
        }
    }

    @Override
    protected void startPlay(SurfaceTexture surfaceTexture) {
        mPlayerStatus = PlayerStatus.LOADING;
        progressBar.setVisibility(View.VISIBLE);
        playHintText.setVisibility(View.GONE);
        if (null != mPlayer && null != surfaceTexture) {
            mPlayer.setSurfaceTexture(surfaceTexture);
            Observable.create((ObservableEmitter<Boolean> emitter) -> emitter.onNext(mPlayer.startRealPlay(mUri, this)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(Boolean success) {
                            // A false result is routed through onPlayerStatus as FAILED with the
                            // player's last error code, so the retry hint appears; SUCCESS itself
                            // arrives only through the player callback.
                            if (!success) {
                                onPlayerStatus(HikVideoPlayerCallback.Status.FAILED, mPlayer.getLastError());
                            } else {
                                // Sound is switched on for each new stream, and the icon follows
                                // whatever the player reports.
                                isVoiceOpen = mPlayer.enableSound(true);
                                changeVoiceStatus(isVoiceOpen);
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

    /**
     * 根据cameraIndexCode获取视频播放地址，并显示
     */
    public void refreshPreviewUrl() {
        mPlayerStatus = PlayerStatus.LOADING;
        progressBar.setVisibility(View.VISIBLE);
        playHintText.setVisibility(View.GONE);
        if (null != mCameraInfoBean && !TextUtils.isEmpty(mCameraInfoBean.getCameraIndexCode())) {
            httpGetCameraUrl(mCameraInfoBean.getCameraIndexCode());
        } else {
            mPlayerStatus = PlayerStatus.STOPPING;
            progressBar.setVisibility(View.GONE);
            ToastUtils.showShort("视频信息异常");
        }
    }

    protected void reStartVideo() {
        // Playback restarts only when getPreviewUri reports true.
        if (getPreviewUri()) {
            startPlay(textureView.getSurfaceTexture());
        }
    }

    /**
     * Acts only on a playing stream and sets IDLE rather than STOPPING, so surface callbacks won't
     * restart it; the empty visible hint stays tappable as a retry target.
     */
    private void stopVideo() {
        if (mPlayerStatus == PlayerStatus.SUCCESS) {
            mPlayerStatus = PlayerStatus.IDLE;
            progressBar.setVisibility(View.GONE);
            playHintText.setVisibility(View.VISIBLE);
            playHintText.setText("");
            mPlayer.stopPlay();
        }

    }

    /**
     * Returns early if the views aren't bound; the label names the action available, "静音" while
     * sound is on and "已静音" once muted.
     */
    private void changeVoiceStatus(boolean isVoiceOpen) {
        if (null == ivVoice || null == tvVoice) {
            return;
        }
        ivVoice.setImageResource(isVoiceOpen ? R.mipmap.ic_live_voice : R.mipmap.ic_live_voice_mute);
        tvVoice.setText(isVoiceOpen ? "静音" : "已静音");
    }

    /**
     * Shows or hides the recording indicators, which share recordAnim, so one start or cancel
     * covers both; views are cleared of it when recording ends.
     */
    private void changeVideoRecordStatus(boolean isRecording) {
        if (null == ivRecord || null == tvRecord || null == ivRecordHint) {
            return;
        }
        ivRecord.setImageResource(isRecording ? R.mipmap.ic_live_recording : R.mipmap.ic_live_record);
        tvRecord.setText(isRecording ? "录制中" : "录制");
        if (null != recordAnim) {
            if (isRecording) {
                ivRecordHint.setVisibility(View.VISIBLE);
                ivRecordHint.setAnimation(recordAnim);

                ivRecording.setVisibility(View.VISIBLE);
                ivRecording.setAnimation(recordAnim);

                recordAnim.start();
                recordLl.setVisibility(View.VISIBLE);
            } else {
                recordAnim.cancel();
                ivRecordHint.clearAnimation();
                ivRecordHint.setVisibility(View.GONE);
                ivRecording.clearAnimation();
                ivRecording.setVisibility(View.GONE);
                recordLl.setVisibility(View.GONE);
            }
        }
    }

}
