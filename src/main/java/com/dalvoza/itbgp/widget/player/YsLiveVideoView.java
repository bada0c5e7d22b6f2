/*
 * Shows a live preview on a SurfaceView, with a fullscreen toggle, resizing on orientation
 * changes, a retry prompt and loading and control states driven by PlayerStatus values. It has no
 * seek bar or progress display. Scrolling does nothing, and updateProgress only registers this
 * view with ListenerRegistry. The PlayerHandler is created only in initHandler, so showLoading,
 * toggleControls and onStatusChanged rely on initHandler having been called first. Entering or
 * leaving fullscreen requests an orientation, refreshes the controls at once, and leaves the
 * resize to onConfigurationChanged.
 */
package com.dalvoza.itbgp.widget.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvoza.common.log.Logger;
import com.dalvoza.itbgp.R;
import com.dalvoza.itbgp.base.BaseYsVideoActivity;
import com.dalvoza.itbgp.common.PlayerStatus;
import com.dalvoza.itbgp.util.DisplayUtils;
import com.dalvoza.itbgp.widget.player.callback.ListenerRegistry;
import com.dalvoza.itbgp.widget.player.callback.OrientationListener;
import com.dalvoza.itbgp.widget.player.callback.PlaybackControlListener;
import com.dalvoza.itbgp.widget.player.callback.PlayerMarker;
import com.dalvoza.itbgp.widget.player.handler.PlayerHandler;
import com.dalvoza.itbgp.widget.player.handler.VideoPlayerHandler;

import java.lang.ref.WeakReference;

public class YsLiveVideoView extends FrameLayout implements GestureDetector.OnGestureListener, PlayerMarker, PlaybackControlListener {
    TextView retryText;
    ImageView fullscreenButton;
    ImageView exitFullscreenButton;
    SurfaceView surfaceView;
    LinearLayout bottomBar;
    RelativeLayout controlPanel;
    TextView hintText;
    ProgressBar loadingBar;

    private boolean fullscreen = false;
    /**
     * The portrait height is width * 2 / 3. For example, a width of 720 gives 480.
     */
    private int aspectDenominator = 3;
    private int aspectNumerator = 2;

    private GestureDetector gestureDetector;
    private OrientationListener orientationListener;
    private Context context;
    private PlayerStatus status = PlayerStatus.IDLE;
    private Activity activity;
    private PlayerHandler handler;

    public YsLiveVideoView(Context context) {
        this(context, null);
    }

    public YsLiveVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YsLiveVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Casting to Activity means a non-Activity context throws ClassCastException during
        // construction.
        this.activity = (Activity) this.context;
        findViews();
        setupClickListeners();
        setupGestures();
    }

    private void setupClickListeners() {
        /* 退出按钮 */
        exitFullscreenButton.setOnClickListener(view -> {
            if (fullscreen) {
                this.exitFullscreen();
            }
        });

        /* 全屏切换 */
        fullscreenButton.setOnClickListener(view -> {
            if (fullscreen) {
                this.exitFullscreen();
            } else {
                this.enterFullscreen();
            }
        });

        /* 用于无法播放的状态下点击重试 */
        retryText.setOnClickListener(view -> {
            // Tapping the retry text replays through the hosting activity.
            if (null != activity && activity instanceof BaseYsVideoActivity) {
                ((BaseYsVideoActivity) activity).onPlay();
            }
        });

    }

    private void setupGestures() {
        gestureDetector = new GestureDetector(getContext(), this);
        setLongClickable(true);
        gestureDetector.setIsLongpressEnabled(true);
    }

    private void findViews() {
        // Attaches the preview layout to this view. The returned root is this view, so the lookups
        // search its children.
        View rootView = View.inflate(context, R.layout.layout_ys_video_preview, this);
        this.surfaceView = rootView.findViewById(R.id.playerView);
        this.exitFullscreenButton = rootView.findViewById(R.id.exitFullscreenButton);
        this.controlPanel = rootView.findViewById(R.id.controlPanel);
        this.hintText = rootView.findViewById(R.id.playerText);
        this.loadingBar = rootView.findViewById(R.id.loadingBar);
        this.retryText = rootView.findViewById(R.id.retryText);
        this.fullscreenButton = rootView.findViewById(R.id.fullscreenButton);
        this.bottomBar = rootView.findViewById(R.id.bottomBar);
        // The title label gets a fixed text right after inflation.
        hintText.setText("视频查看");
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes straight to the detector, and there is no seek handling on finger lift.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Returns false for any status, so scrolling triggers no action.
        if (status != PlayerStatus.SUCCESS) {
        }
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        Logger.info("单击事件执行了");
        // A tap toggles the controls only while status is SUCCESS.
        if (status == PlayerStatus.SUCCESS) {
            toggleControls();
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // handler stays null until initHandler runs. Otherwise all pending messages are dropped on
        // detach.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        /* 获取屏幕宽度和高度 */
        int screenWidth = DisplayUtils.getScreenWidth(activity);
        int screenHeight = DisplayUtils.getScreenHeight(activity);
        /* 获取本身 LayoutParams */
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            /*取消全屏*/
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            layoutParams.width = screenWidth;
            // The window's fullscreen flag is cleared, and the height follows the 2:3 ratio. For
            // example, screenWidth 1080 gives 720.
            layoutParams.height = screenWidth * aspectNumerator / aspectDenominator;
            if (null != orientationListener) {
                orientationListener.onPortrait();
            }
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            /*设置全屏*/
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            layoutParams.width = screenWidth;
            layoutParams.height = screenHeight;
            /* 设置本身的位置 */
            setX(0);
            setY(0);
            if (null != orientationListener) {
                orientationListener.onLandscape();
            }
        }
        /* 设置本身的 LayoutParams */
        setLayoutParams(layoutParams);
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    public void setOnScreenOrientationListener(OrientationListener listener) {
        this.orientationListener = listener;
    }

    private void enterFullscreen() {
        this.fullscreen = true;
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // showControls runs right after the orientation request, so the panel and button icon
        // match the new flag before the configuration change arrives.
        showControls();
    }

    private void exitFullscreen() {
        this.fullscreen = false;
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Leaving fullscreen also calls showControls. This hides the controlPanel, restores the
        // fullscreen icon and makes the bottom bar visible in portrait.
        showControls();
    }

    public void toggleControls() {
        // Toggles by bottomBar visibility, which showControls sets in portrait too: MSG_SHOW_MENUS when
        // the bar is hidden and MSG_DISMISS_MENUS otherwise.
        if (bottomBar.getVisibility() == GONE) {
            handler.sendEmptyMessage(VideoPlayerHandler.MSG_SHOW_MENUS);
        } else {
            handler.sendEmptyMessage(VideoPlayerHandler.MSG_DISMISS_MENUS);
        }
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void showLoading() {
        loadingBar.setVisibility(VISIBLE);
        retryText.setVisibility(GONE);
        retryText.setText("");
        // While loading, the retry text is hidden and cleared and the menus are dismissed, so only
        // the progress spinner remains.
        handler.sendEmptyMessage(VideoPlayerHandler.MSG_DISMISS_MENUS);
    }

    public void hideLoading() {
        loadingBar.setVisibility(GONE);
    }

    public void initHandler() {
        // Must run before any method that sends handler messages. The WeakReference keeps the
        // handler from holding this view strongly.
        handler = new PlayerHandler(new WeakReference<>(this));
    }

    @Override
    public void updateProgress() {
        // No progress is tracked here. The call only passes this view to
        // ListenerRegistry.register.
        ListenerRegistry.register(this);
    }

    @Override
    public void showControls() {
        // The icon follows the flag: the exit icon while fullscreen and the enter icon otherwise.
        if (fullscreen) {
            this.controlPanel.setVisibility(VISIBLE);
            fullscreenButton.setImageResource(R.drawable.ic_exit_fullscreen);
        } else {
            this.controlPanel.setVisibility(GONE);
            fullscreenButton.setImageResource(R.drawable.ic_fullscreen);
        }
        /* 回放视图中的控件默认可以显示 */
        this.bottomBar.setVisibility(VISIBLE);
    }

    @Override
    public void hideControls() {
        // There are no progress messages to remove here, unlike the playback view.
        this.controlPanel.setVisibility(GONE);
        this.bottomBar.setVisibility(GONE);
    }

    /**
     * The loading bar is hidden first for every status, so LOADING hides it and then shows it
     * again through showLoading. The status field itself is changed only by setStatus.
     */
    public void onStatusChanged(PlayerStatus status, int errorCode) {
        loadingBar.setVisibility(GONE);
        switch (status) {
            case SUCCESS:
                retryText.setVisibility(GONE);
                this.surfaceView.setKeepScreenOn(true);
                handler.sendEmptyMessage(VideoPlayerHandler.MSG_SHOW_MENUS);
                break;
            case FAILED:
                retryText.setVisibility(VISIBLE);
                // A non-negative errorCode is appended after a space. For example, 5 gives the
                // failure text followed by " 5", while -1 leaves the text bare.
                retryText.setText("预览失败，点击重试" + (errorCode > -1 ? " " + errorCode : ""));
                bottomBar.setVisibility(GONE);
                break;
            case EXCEPTION:
                retryText.setVisibility(VISIBLE);
                retryText.setText("取流发生异常，点击重试");
                bottomBar.setVisibility(GONE);
                break;
            case LOADING:
                showLoading();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the SurfaceView found under the playerView id.
     */
    public SurfaceView getTextureView() {
        return surfaceView;
    }

    /**
     * Public entry to fullscreen, doing the same as the fullscreen button.
     */
    public void setOrientationLandscape() {
        enterFullscreen();
    }

    public void setOrientationPortrait() {
        exitFullscreen();
    }

    /**
     * The only setter for status, which decides whether taps toggle the controls.
     */
    public void setStatus(PlayerStatus status) {
        this.status = status;
    }

}
