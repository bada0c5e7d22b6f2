/*
 * Shows a single camera stream full screen on a TextureView, driving a HikVideoPlayer through one
 * status field that all callbacks share. initParams reads the stream URI and camera code from the
 * launching intent and creates the player. bindEvent then registers the surface listener, which
 * stops a live stream when the surface goes away and restarts it when a surface comes back.
 * startPlay gives the surface to the player and calls startRealPlay on an IO thread. The player
 * reports back through onPlayerStatus, which sets the status and the hint text on the UI thread;
 * tapping the hint asks for the camera URL again, and the back icon leaves the screen.
 */
package com.dalvoza.itbgp.ui;

import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.hikvision.open.hikvideoplayer.HikVideoPlayer;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerCallback;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerFactory;
import com.orhanobut.logger.Logger;
import com.dalvoza.itbgp.R;
import com.dalvoza.itbgp.base.BaseVideoActivity;
import com.dalvoza.itbgp.common.PlayerStatus;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

@Deprecated
public class FullVideoActivity extends BaseVideoActivity {

    @BindView(R.id.texture_view)
    TextureView textureView;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.result_hint_text)
    TextView resultHintText;
    @BindView(R.id.iv_back)
    ImageView ivBack;

    /**
     * Kept in a field so onResume can call the listener directly when the surface already exists.
     */
    private TextureView.SurfaceTextureListener surfaceTextureListener;
    private HikVideoPlayer mPlayer;
    /**
     * Shared playback state. It is IDLE at start and LOADING while a start is pending.
     * onPlayerStatus sets SUCCESS, FAILED or EXCEPTION, and it becomes STOPPING after the surface
     * is destroyed or when the URL lookup cannot run. Both start paths skip their work while it is
     * SUCCESS.
     */
    private PlayerStatus mPlayerStatus = PlayerStatus.IDLE;
    private String cameraIndexCode;

    @Override
    public void beforeSetContent() {
        // The title and full-screen flags are window features, which Android requires before the
        // content view is added, so they are set in this hook.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    /**
     * 初始化参数
     */
    @Override
    public void initParams() {
        // Either extra may be absent; a null cameraIndexCode makes refreshPreviewUrl show a toast
        // instead of requesting a URL.
        this.previewUri = getIntent().getStringExtra("fullVideoUrl");
        this.cameraIndexCode = getIntent().getStringExtra("cameraIndexCode");
        mPlayer = HikVideoPlayerFactory.provideHikVideoPlayer();
        playHandler = new VideoHandler(new WeakReference<>(this));
    }

    @Override
    public void initView() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void bindEvent() {
        surfaceTextureListener = new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Only a stream that onSurfaceTextureDestroyed stopped is resumed here. On first
                // creation the status is IDLE, so this callback alone does not start the first
                // stream.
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
                // Only a live stream is stopped, and it is marked STOPPING so the next available
                // surface resumes it. Returning true lets the view release the SurfaceTexture it
                // destroys.
                if (mPlayerStatus == PlayerStatus.SUCCESS) {
                    mPlayerStatus = PlayerStatus.STOPPING;
                    mPlayer.stopPlay();
                    Logger.e("onSurfaceTextureDestroyed: stopPlay");
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        };
        textureView.setSurfaceTextureListener(surfaceTextureListener);
    }

    @Override
    public int setLayoutId() {
        return R.layout.aty_video_full_screen;
    }


    @OnClick({R.id.iv_back, R.id.result_hint_text})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                exitFullScreen();
                break;
            case R.id.result_hint_text:
                refreshPreviewUrl();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A surface that is still available does not fire onSurfaceTextureAvailable again, so the
        // listener is called by hand; its own STOPPING check decides whether anything restarts.
        if (textureView.isAvailable() && surfaceTextureListener != null) {
            Logger.e("onResume: onSurfaceTextureAvailable");
            surfaceTextureListener.onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }
        playHandler.sendEmptyMessageDelayed(2, 300);
    }

    protected void exitFullScreen() {
        onBackPressed();
    }

    /**
     * 启动预览
     */
    @Override
    protected void startPlay(SurfaceTexture surfaceTexture) {
        // A start while SUCCESS is ignored. getPreviewUri() must also return true; otherwise
        // nothing changes, not even the progress bar.
        if (mPlayerStatus != PlayerStatus.SUCCESS && getPreviewUri()) {
            mPlayerStatus = PlayerStatus.LOADING;
            progressBar.setVisibility(View.VISIBLE);
            resultHintText.setVisibility(View.GONE);

            // With no player or no surface, the status stays LOADING and the progress bar stays
            // visible until another start or a refresh.
            if (mPlayer != null && surfaceTexture != null) {
                mPlayer.setSurfaceTexture(surfaceTexture);

                // startRealPlay runs on an IO thread and its boolean comes back on the main
                // thread. The activity itself is passed as the player callback that receives
                // onPlayerStatus.
                Observable.<Boolean>create(emitter -> emitter.onNext(mPlayer.startRealPlay(mUri, this)))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                addDisposable(d);
                            }

                            @Override
                            public void onNext(Boolean success) {
                                // A true result changes nothing here, so SUCCESS can only come
                                // from an onPlayerStatus call. A false start goes through
                                // onPlayerStatus with getLastError(), so it shows the same retry
                                // hint as a reported failure.
                                if (!success) {
                                    onPlayerStatus(HikVideoPlayerCallback.Status.FAILED, mPlayer.getLastError());
                                }
                            }

                            // An exception thrown inside startRealPlay ends here with no status
                            // change, which leaves LOADING and the progress bar as they were.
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


    /**
     * 刷新预览按钮点击
     */
    @Override
    public void refreshPreviewUrl() {
        // The loading state is shown at once while httpGetCameraUrl fetches the URL. With no
        // camera code, the state falls back to STOPPING, the spinner is hidden and a short toast
        // appears.
        mPlayerStatus = PlayerStatus.LOADING;
        progressBar.setVisibility(View.VISIBLE);
        resultHintText.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(cameraIndexCode)) {
            httpGetCameraUrl(cameraIndexCode);
        } else {
            mPlayerStatus = PlayerStatus.STOPPING;
            progressBar.setVisibility(View.GONE);
            ToastUtils.showShort("视频信息异常");
        }
    }

    @Override
    protected void enableVoice(boolean enable) {
    }


    @Override
    protected void reStartVideo() {
        // Restarts only when the stream is not playing and a preview URI is available. It uses
        // whatever surface the view holds now, which is null if the view has none.
        if (mPlayerStatus != PlayerStatus.SUCCESS && getPreviewUri()) {
            startPlay(textureView.getSurfaceTexture());
        }
    }

    @Override
    protected void videoCapture(String path) {
    }

    @Override
    protected void recordVideo() {
    }

    /**
     * 预览状态回调
     */
    @Override
    @WorkerThread
    public void onPlayerStatus(@NonNull HikVideoPlayerCallback.Status status, int errorCode) {
        // The player may call this from a worker thread, so every view and state change is posted
        // to the UI thread, where the surface callbacks also write mPlayerStatus. When onNext
        // calls it, the block is already on the main thread and runs at once.
        runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            // Any status other than these three only hides the progress bar.
            switch (status) {
                case SUCCESS:
                    mPlayerStatus = PlayerStatus.SUCCESS;
                    resultHintText.setVisibility(View.GONE);
                    // Keeps the screen from sleeping once a stream is playing.
                    textureView.setKeepScreenOn(true);
                    break;
                case FAILED:
                    mPlayerStatus = PlayerStatus.FAILED;
                    resultHintText.setVisibility(View.VISIBLE);
                    resultHintText.setText("预览失败，点击重试");
                    break;
                case EXCEPTION:
                    mPlayerStatus = PlayerStatus.EXCEPTION;
                    // Unlike FAILED, an exception stops the player explicitly, so a retry from the
                    // hint starts from a stopped player.
                    mPlayer.stopPlay();
                    resultHintText.setVisibility(View.VISIBLE);
                    resultHintText.setText("取流发生异常，点击重试");
                    break;
            }
        });
    }

}
