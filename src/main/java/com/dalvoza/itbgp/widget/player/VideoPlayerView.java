/*
 * Hosts a Hikvision playback stream on a TextureView and runs its controls: a seek bar with time
 * labels, play/pause, a fullscreen toggle, a retry prompt and a horizontal-drag seek gesture. The
 * PlayerHandler is created only in setSource, so any method that sends or removes handler messages
 * relies on setSource having run first. setSource also turns the start and end time strings into a
 * millisecond range and sets the seek-bar maximum in whole seconds. updateProgress maps the
 * player's OSD time onto that scale. Releasing a seek-bar drag or a scroll gesture maps progress
 * back to an absolute time and passes it to a hosting PlayBackVideoActivity. The status field
 * changes only through setStatus, and it gates pause, resume, scroll seeking and tap toggling.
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
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hikvision.open.hikvideoplayer.HikVideoPlayer;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerCallback;
import com.dalvoza.common.log.Logger;
import com.dalvoza.itbgp.R;
import com.dalvoza.itbgp.base.BaseVideoActivity;
import com.dalvoza.itbgp.common.PlayerStatus;
import com.dalvoza.itbgp.ui.PlayBackVideoActivity;
import com.dalvoza.itbgp.util.DisplayUtils;
import com.dalvoza.itbgp.util.TimeFormatter;
import com.dalvoza.itbgp.widget.player.callback.OrientationListener;
import com.dalvoza.itbgp.widget.player.callback.PlaybackControlListener;
import com.dalvoza.itbgp.widget.player.callback.PlayerMarker;
import com.dalvoza.itbgp.widget.player.handler.PlayerHandler;
import com.dalvoza.itbgp.widget.player.handler.VideoPlayerHandler;

import hik.common.isms.hpsclient.AbsTime;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class VideoPlayerView extends FrameLayout implements GestureDetector.OnGestureListener, PlayerMarker, PlaybackControlListener {
    TextView retryText;
    ImageView fullscreenButton;
    ImageView exitFullscreenButton;
    ImageView playPauseButton;
    TextureView videoTexture;
    LinearLayout bottomBar;
    RelativeLayout controlPanel;
    ProgressBar loadingBar;
    TextView currentTimeText;
    SeekBar seekBar;
    TextView durationText;

    LinearLayout gestureHint;
    TextView gestureTimeText;
    TextView endTimeText;
    ProgressBar mirrorProgressBar;

    private boolean fullscreen = false;
    /**
     * Starts true, so the first play/pause tap calls pause(). pause only does anything once status
     * is SUCCESS.
     */
    private boolean playing = true;
    /**
     * The portrait height is width * aspectNumerator / aspectDenominator. For example, a width of
     * 1080 gives 1080 * 2 / 3 = 720.
     */
    private int aspectDenominator = 3;
    private int aspectNumerator = 2;
    /**
     * startTime and endTime are absolute milliseconds from TimeFormatter.toMillis. durationMs is
     * their difference, and the seek bar scales over it.
     */
    private long startTime;
    private long endTime;
    private long durationMs;
    /**
     * One hundredth of the duration in seconds, so each qualifying scroll event moves the bar
     * about 1%. For example, 3600 s gives 36. Integer division makes it 0 for ranges under 100 s,
     * and scrolls then leave progress unchanged.
     */
    private int seekStep;
    /**
     * Set by handleScroll. It is cleared on ACTION_UP after the gesture's seek is committed.
     */
    boolean seeking = false;

    private GestureDetector gestureDetector;
    private OrientationListener orientationListener;
    private HikVideoPlayer player;
    private Context context;
    private PlayerStatus status = PlayerStatus.IDLE;
    private Activity activity;
    private PlayerHandler handler;

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException here.
     * findViews must run before the listener setup because the listeners attach to the inflated
     * views.
     */
    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.activity = (Activity) this.context;
        findViews();
        setupClickListeners();
        setupGestures();
    }

    private void setupClickListeners() {
        /* 退出按钮 */
        exitFullscreenButton.setOnClickListener(view -> {
            // Only acts while fullscreen is true, so in portrait this button does nothing.
            if (fullscreen) {
                this.exitFullscreen();
            }
        });

        /* 全屏切换 */
        fullscreenButton.setOnClickListener(view -> {
            // Entering fullscreen sets the flag true and exiting sets it false.
            if (fullscreen) {
                this.exitFullscreen();
            } else {
                this.enterFullscreen();
            }
        });

        /* 控制播放和暂停 */
        playPauseButton.setOnClickListener(view -> {
            if (playing) {
                pause();
            } else {
                resume();
            }
        });

        /* 用于无法播放的状态下点击重试 */
        retryText.setOnClickListener(view -> {
            if (null != activity && activity instanceof BaseVideoActivity) {
                ((BaseVideoActivity) activity).onPlayStart();
            }
        });

        /* 控制进度 */
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Converts the bar position back to elapsed milliseconds. For example, progress =
                // 1800 of max 3600 with durationMs = 3,600,000 gives 1,800,000 ms. Both the overlay
                // and the bottom-bar time are updated so they stay in step during a drag.
                double ratio = progress * 1.0 / seekBar.getMax();
                long currentTime = (long) (ratio * durationMs);
                gestureTimeText.setText(DisplayUtils.formatDuration(currentTime));
                currentTimeText.setText(DisplayUtils.formatDuration(currentTime));
                mirrorProgressBar.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops MSG_UPDATE_TIME while dragging so periodic progress updates do not move the
                // thumb under the finger.
                handler.removeMessages(VideoPlayerHandler.MSG_UPDATE_TIME);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Commits the thumb position as an absolute-time seek.
                seekToSelectedTime();
            }
        });

    }

    private void setupGestures() {
        gestureDetector = new GestureDetector(getContext(), this);
        // Long-press detection is enabled, but onLongPress does nothing.
        setLongClickable(true);
        gestureDetector.setIsLongpressEnabled(true);
    }

    private void findViews() {
        // Inflating with this view as root attaches the layout to it, and the call returns this
        // view. Each field is then looked up from it.
        View rootView = View.inflate(context, R.layout.layout_video_player, this);
        this.videoTexture = rootView.findViewById(R.id.playerView);
        this.exitFullscreenButton = rootView.findViewById(R.id.exitFullscreenButton);
        this.playPauseButton = rootView.findViewById(R.id.playPauseButton);
        this.controlPanel = rootView.findViewById(R.id.controlPanel);
        TextView titleText = rootView.findViewById(R.id.playerText);
        this.loadingBar = rootView.findViewById(R.id.loadingBar);
        this.retryText = rootView.findViewById(R.id.retryText);
        this.currentTimeText = rootView.findViewById(R.id.currentTimeText);
        this.seekBar = rootView.findViewById(R.id.seekBar);
        this.durationText = rootView.findViewById(R.id.durationText);
        this.fullscreenButton = rootView.findViewById(R.id.fullscreenButton);
        this.bottomBar = rootView.findViewById(R.id.bottomBar);

        this.gestureHint = rootView.findViewById(R.id.gestureHint);
        this.gestureTimeText = rootView.findViewById(R.id.gestureTimeText);
        this.endTimeText = rootView.findViewById(R.id.endTimeText);
        this.mirrorProgressBar = rootView.findViewById(R.id.miniProgressBar);
    }

    private void seekToSelectedTime() {
        // The multiplication is in long arithmetic because durationMs is long. For example,
        // progress 1800 of max 3600 with durationMs 3,600,000 gives startTime + 1,800,000.
        long selectedTime = this.startTime + this.seekBar.getProgress() * this.durationMs / this.seekBar.getMax();
        Calendar calendarTime = Calendar.getInstance();
        calendarTime.setTimeInMillis(selectedTime);
        Logger.info("onTimePickedCallback: currentTime = " + TimeFormatter.formatDateTime(calendarTime));
        // Only a hosting PlayBackVideoActivity receives the seek. With any other host the computed
        // time is only logged.
        AbsTime currentTime = TimeFormatter.toAbsTime(calendarTime);
        /*回放视频 seek*/
        if (null != activity && activity instanceof PlayBackVideoActivity) {
            ((PlayBackVideoActivity) activity).seekTo(currentTime);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_UP is checked before the detector sees the event. This hides the gesture hint and
        // commits any scroll seek when the finger lifts.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            gestureHint.setVisibility(GONE);
            if (seeking) {
                /* 手指抬起的时候如果是 seek 则执行 seek */
                this.seekToSelectedTime();
                seeking = false;
            }
        }
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scroll seeking is ignored until status is SUCCESS. False is returned in both cases.
        if (status != PlayerStatus.SUCCESS) {
            return false;
        }
        handleScroll(distanceX, distanceY);
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        Logger.info("单击事件执行了");
        // A tap shows or hides the controls only while status is SUCCESS.
        if (status == PlayerStatus.SUCCESS) {
            toggleControls();
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // handler is null until setSource runs. Clearing all its messages stops pending progress
        // and menu updates once the view is detached.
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
        // The layout params are changed in place, so this relies on getLayoutParams returning a
        // non-null value, which holds once the view has a parent.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            /*取消全屏*/
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            layoutParams.width = screenWidth;
            // For example, screenWidth 1080 gives a height of 720. The window's fullscreen flag is
            // cleared first.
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
        // Returning true on ACTION_DOWN makes the detector report the touch as consumed, so the
        // view keeps getting the rest of the gesture for scroll and tap detection.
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
        // Only requests landscape. The resize happens in onConfigurationChanged. The controlPanel
        // is shown only in fullscreen.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        controlPanel.setVisibility(VISIBLE);
    }

    private void exitFullscreen() {
        this.fullscreen = false;
        // Requests portrait and hides the controlPanel. onConfigurationChanged then restores the
        // 2:3 height.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        controlPanel.setVisibility(GONE);
    }

    public void toggleControls() {
        // Uses bottomBar visibility as the shown/hidden state: sends MSG_SHOW_MENUS when the bar
        // is hidden and MSG_DISMISS_MENUS otherwise.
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
        // MSG_DISMISS_MENUS is also sent while loading, the same message toggleControls sends when
        // the bar is visible.
        handler.sendEmptyMessage(VideoPlayerHandler.MSG_DISMISS_MENUS);
    }

    public void hideLoading() {
        loadingBar.setVisibility(GONE);
    }

    public void setSource(HikVideoPlayer player, String startTime, String endTime) {
        // A new handler is created on each call. The WeakReference keeps the handler from holding
        // this view strongly.
        handler = new PlayerHandler(new WeakReference<>(this));
        this.player = player;
        this.startTime = TimeFormatter.toMillis(startTime);
        this.endTime = TimeFormatter.toMillis(endTime);
        // For example, an end one hour after the start gives 3,600,000 ms.
        this.durationMs = this.endTime - this.startTime;
        // A zero or negative range leaves the duration labels and the bar maxima unchanged.
        if (this.durationMs > 0) {
            this.durationText.setText(DisplayUtils.formatDuration(durationMs));
            this.endTimeText.setText(DisplayUtils.formatDuration(durationMs));
            try {
                // The maxima are in whole seconds, matching the seconds that updateProgress
                // writes. For example, 3,600,000 ms gives max 3600 and seekStep 36.
                int durationSeconds = (int) (this.durationMs / 1000);
                this.seekStep = durationSeconds / 100;
                this.seekBar.setMax(durationSeconds);
                this.mirrorProgressBar.setMax(durationSeconds);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /* 隐藏回放相关的控制面板 */
    @Override
    public void hideControls() {
        // Hides both panels and stops progress updates until showControls sends MSG_UPDATE_TIME
        // again.
        this.controlPanel.setVisibility(GONE);
        this.bottomBar.setVisibility(GONE);
        /*移除进度更新消息*/
        handler.removeMessages(VideoPlayerHandler.MSG_UPDATE_TIME);
    }

    @Override
    public void updateProgress() {
        if (player != null) {
            // The OSD time is compared with startTime, so it is treated as absolute milliseconds
            // on the same scale.
            long currentTime = player.getOSDTime();
            long diffMs = currentTime - startTime;
            // Only non-negative elapsed times update the label and bar. An OSD time before
            // startTime is skipped.
            if (diffMs > -1) {
                currentTimeText.setText(DisplayUtils.formatDuration(diffMs));
                try {
                    // Elapsed milliseconds become whole seconds on the bar's scale. For example,
                    // 125,400 ms gives progress 125.
                    int progress = (int) (diffMs / 1000);
                    this.seekBar.setProgress(progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // When the OSD time passes endTime, a hosting PlayBackVideoActivity is told through
            // reportPlayError, and the retry text changes to a replay prompt.
            if (currentTime > endTime) {
                if (null != activity && activity instanceof PlayBackVideoActivity) {
                    ((PlayBackVideoActivity) activity).reportPlayError();
                    retryText.setText("播放完成，是否重播");
                }
            }
        }
    }

    @Override
    public void showControls() {
        // Showing the controls also restarts MSG_UPDATE_TIME progress updates; hideControls
        // removes them.
        handler.sendEmptyMessage(VideoPlayerHandler.MSG_UPDATE_TIME);
        // The controlPanel appears only in fullscreen, while the bottomBar is always shown.
        if (this.fullscreen) {
            this.controlPanel.setVisibility(VISIBLE);
        } else {
            this.controlPanel.setVisibility(GONE);
        }
        /* 回放试图中的控件默认可以显示 */
        this.bottomBar.setVisibility(VISIBLE);
    }

    /**
     * Takes the Hikvision callback status, not PlayerStatus, and leaves the status field alone.
     * The loading bar is hidden for every status. errorCode is not read.
     */
    public void onStatusChanged(HikVideoPlayerCallback.Status status, int errorCode) {
        loadingBar.setVisibility(GONE);
        switch (status) {
            case SUCCESS:
                // Resets playing so the next play/pause tap pauses again.
                playing = true;
                retryText.setVisibility(GONE);
                this.videoTexture.setKeepScreenOn(true);
                handler.sendEmptyMessage(VideoPlayerHandler.MSG_SHOW_MENUS);
                /*开始进度播放*/
                handler.sendEmptyMessage(VideoPlayerHandler.MSG_UPDATE_TIME);
                break;
            case FAILED:
                retryText.setVisibility(VISIBLE);
                retryText.setText("预览失败，点击重试");
                bottomBar.setVisibility(GONE);
                // On failure, progress updates stop and the bottom bar hides, leaving only the
                // retry text.
                handler.removeMessages(VideoPlayerHandler.MSG_UPDATE_TIME);
                break;
            case EXCEPTION:
                retryText.setVisibility(VISIBLE);
                retryText.setText("取流发生异常，点击重试");
                bottomBar.setVisibility(GONE);
                handler.removeMessages(VideoPlayerHandler.MSG_UPDATE_TIME);
                break;
        }
    }

    public TextureView getTextureView() {
        return videoTexture;
    }

    public void pause() {
        // pause and resume act only in SUCCESS status. Each swaps the button icon, calls the
        // player, flips playing, and stops or restarts MSG_UPDATE_TIME.
        if (this.status == PlayerStatus.SUCCESS) {
            this.playPauseButton.setImageResource(R.drawable.ic_play);
            player.pause();
            this.playing = false;
            handler.removeMessages(VideoPlayerHandler.MSG_UPDATE_TIME);
        }
    }

    public void resume() {
        if (this.status == PlayerStatus.SUCCESS) {
            this.playPauseButton.setImageResource(R.drawable.ic_pause);
            player.resume();
            this.playing = true;
            handler.sendEmptyMessage(VideoPlayerHandler.MSG_UPDATE_TIME);
        }
    }

    private void handleScroll(float distanceX, float distanceY) {
        // Only mainly horizontal drags count: |dx| must be at least |dy| plus 1 dp. For example,
        // with 1 dp = 3 px, dx 10 and dy 8 gives 10 < 11, so the event is ignored.
        if (Math.abs(distanceX) < Math.abs(distanceY) + DisplayUtils.dp2px(context, 1)) {
            return;
        }
        gestureHint.setVisibility(VISIBLE);
        // Progress updates stop so they can't overwrite the gesture's position. The seeking flag
        // makes ACTION_UP commit the seek.
        handler.removeMessages(VideoPlayerHandler.MSG_UPDATE_TIME);
        seeking = true;
        try {
            // A positive distanceX means the finger moved left, so progress moves back by
            // seekStep, clamped at 0. A rightward move goes forward, clamped at the max. Moves
            // under 2 dp only refresh the hint text.
            if (distanceX >= DisplayUtils.dp2px(context, 2)) {
                if (seekBar.getProgress() > seekStep) {
                    this.seekBar.setProgress(seekBar.getProgress() - seekStep);
                } else {
                    seekBar.setProgress(0);
                }
            } else if (distanceX <= -DisplayUtils.dp2px(context, 2)) {
                if (seekBar.getProgress() < seekBar.getMax() - seekStep) {
                    this.seekBar.setProgress(seekBar.getProgress() + seekStep);
                } else {
                    this.seekBar.setProgress(seekBar.getMax());
                }
            }
            // For example, progress 900 of max 3600 with durationMs 3,600,000 shows 900,000 ms in
            // the hint.
            String currentTimeStr = DisplayUtils.formatDuration(seekBar.getProgress() * this.durationMs / seekBar.getMax());
            gestureTimeText.setText(currentTimeStr);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void setOrientationLandscape() {
        enterFullscreen();
    }

    public void setOrientationPortrait() {
        exitFullscreen();
    }

    /**
     * The only place status changes, and it is what gates pause, resume, scroll seeking and tap
     * toggling.
     */
    public void setStatus(PlayerStatus status) {
        this.status = status;
    }

}
