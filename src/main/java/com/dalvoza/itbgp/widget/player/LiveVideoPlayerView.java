/*
 * Shows live video on a TextureView with a loading bar, retry text, title, control bar and bottom
 * bar, and switches between portrait and landscape fullscreen. The context must be an Activity,
 * because the constructor casts it and orientation requests go through it. Single taps pass
 * through a GestureDetector and toggle the controls only after setStatus has set SUCCESS, by
 * posting show or dismiss messages to a PlayerHandler. initHandler must run before showLoading,
 * toggleControls or a SUCCESS status update, since each uses that handler. The fullscreen button
 * requests a new orientation, and onConfigurationChanged then resizes the view and notifies the
 * OrientationListener.
 */
package com.dalvoza.itbgp.widget.player;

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
import android.widget.TextView;

import com.hikvision.open.hikvideoplayer.HikVideoPlayerCallback;
import com.dalvoza.common.log.Logger;
import com.dalvoza.itbgp.R;
import com.dalvoza.itbgp.base.BaseVideoActivity;
import com.dalvoza.itbgp.common.PlayerStatus;
import com.dalvoza.itbgp.util.DisplayUtils;
import com.dalvoza.itbgp.widget.player.callback.ListenerRegistry;
import com.dalvoza.itbgp.widget.player.callback.OrientationListener;
import com.dalvoza.itbgp.widget.player.callback.PlaybackControlListener;
import com.dalvoza.itbgp.widget.player.callback.PlayerMarker;
import com.dalvoza.itbgp.widget.player.handler.PlayerHandler;
import com.dalvoza.itbgp.widget.player.handler.VideoPlayerHandler;

import java.lang.ref.WeakReference;

public class LiveVideoPlayerView extends FrameLayout implements GestureDetector.OnGestureListener, PlayerMarker, PlaybackControlListener {

    //上下文
    private Context context;
    /**
     * 播放视频窗口
     */
    TextureView textureView;
    /**
     * 关闭按钮
     */
    ImageView exitButton;
    /**
     * 播放状态栏
     */
    RelativeLayout controlBar;
    ProgressBar  loadingBar;
    /**
     * 重试按钮
     */
    TextView  retryView;
    /**
     * 全屏按钮
     */
    ImageView fullscreenButton;

    /**
     * Hidden on FAILED and EXCEPTION statuses and by hideControls; shown by showControls in both
     * modes.
     */
    LinearLayout bottomBar;

    TextView  titleView;

    /**
     * 全屏标识
     */
    private boolean fullscreen=false;

    private GestureDetector  gestureDetector;

    /**
     * Optional; told after each portrait or landscape layout change.
     */
    private OrientationListener orientationListener;

    /**
     * Same object as context, cast in the constructor; a context that is not an Activity throws
     * ClassCastException there.
     */
    private Activity activity;

    /**
     * Portrait height is portraitAspectNumerator/portraitAspectDenominator of the screen width;
     * with these 2 and 3, a 1080-wide screen gives 720.
     */
    private int portraitAspectDenominator=3;

    private int portraitAspectNumerator=2;
    /**
     * 播放状态
     */
    private PlayerStatus status= PlayerStatus.IDLE;
    /**
     * 消息处理器
     */
    private PlayerHandler handler;

    public LiveVideoPlayerView(Context context) {
        this(context,null);
    }

    /**
     * The exit button only leaves fullscreen and does nothing otherwise, while the fullscreen
     * button toggles between both modes.
     */
    private void initClickListeners() {
        //退出全屏
        exitButton.setOnClickListener(v -> {
            if(fullscreen)
                exitFullscreen();
        });
        fullscreenButton.setOnClickListener(v -> {
            if(fullscreen)
                exitFullscreen();
            else
                enterFullscreen();
        });
        // Retry restarts playback through BaseVideoActivity.onPlayStart, and does nothing for
        // other activities.
        retryView.setOnClickListener(v -> {
            if(activity!=null&&activity instanceof BaseVideoActivity){
                ((BaseVideoActivity) activity).onPlayStart();
            }
        });
    }

    private void initGestureDetector() {
        /**
         * 手势管理
         */
        gestureDetector = new GestureDetector(getContext(),this);
        setLongClickable(true);
        gestureDetector.setIsLongpressEnabled(true);
    }

    private void initViews() {
        View view = View.inflate(context, R.layout.video_player_layout_live, this);
        textureView = view.findViewById(R.id.texture_view);
        exitButton = view.findViewById(R.id.btn_exit);
        controlBar =  view.findViewById(R.id.control_bar);
        loadingBar =  view.findViewById(R.id.loading_bar);
        retryView =  view.findViewById(R.id.download_retry);
        fullscreenButton = view.findViewById(R.id.btn_fullscreen);
        bottomBar =view.findViewById(R.id.bottom_bar);
        titleView = view.findViewById(R.id.player_title);
        titleView.setText("视频查看");
    }


    /**
     * fullscreen is set before showControls so the control bar and collapse icon follow the new
     * mode at once, ahead of the rotation's configuration change.
     */
    private void enterFullscreen() {
        fullscreen=true;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        showControls();
    }

    private void exitFullscreen() {
        fullscreen=false;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        showControls();
    }

    public void hideLoading() {
        loadingBar.setVisibility(GONE);
    }

    public void initHandler() {
        // The handler holds this view only through a WeakReference, so queued messages do not keep
        // it alive.
        handler = new PlayerHandler(new WeakReference<>(this));
    }

    public void toggleControls() {
        // MSG_SHOW_MENUS and MSG_DISMISS_MENUS go to PlayerHandler; show is sent while the
        // controls are hidden and dismiss while they are shown.
        if(controlBar.getVisibility()==GONE)
            handler.sendEmptyMessage(VideoPlayerHandler.MSG_SHOW_MENUS);
        else
            handler.sendEmptyMessage(VideoPlayerHandler.MSG_DISMISS_MENUS);
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    /**
     * Shows the spinner, hides and clears any retry text, and dismisses the menus while the stream
     * loads.
     */
    public void showLoading() {
        loadingBar.setVisibility(VISIBLE);
        retryView.setVisibility(GONE);
        retryView.setText("");
        handler.sendEmptyMessage(VideoPlayerHandler.MSG_DISMISS_MENUS);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //全屏模式下的宽高
        int fullScreenWidth = DisplayUtils.getScreenWidth(activity);
        int fullScreenHeight = DisplayUtils.getScreenHeight(activity);
        //当前视图的布局参数
        ViewGroup.LayoutParams currentParams = getLayoutParams();
        //竖屏时，取消沉浸式
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait drops the window fullscreen flag; landscape adds it back.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //变宽、高
            currentParams.width = fullScreenWidth;
            // Multiplying before dividing keeps integer precision: width 1081 gives 2162 / 3 =
            // 720.
            currentParams.height = portraitAspectNumerator * fullScreenWidth / portraitAspectDenominator;
            //回调
            if(orientationListener!=null){
                orientationListener.onPortrait();
            }
        }
        //横屏时，添加沉浸式。设置宽高为全屏
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            currentParams.width = fullScreenWidth;
            currentParams.height = fullScreenHeight;
            // Any offset is reset so the fullscreen view starts at the top-left corner.
            setX(0);
            setY(0);
            if(orientationListener!=null){
                orientationListener.onLandscape();
            }
        }
        //更新视图布局
        setLayoutParams(currentParams);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //移除所有回调和消息
        if(handler!=null){
            // Passing null removes every pending message and callback, so no show or dismiss runs
            // after the view leaves the window.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true for the down event makes onTouchEvent claim the gesture; without it, the
        // later tap events would not reach this detector.
        return true;
    }


    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scrolls are never consumed, whatever the status.
        if(status!=PlayerStatus.SUCCESS){
            return false;
        }
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Logger.e("单击事件执行了");
        // Taps before a successful start, such as during loading or after failure, do not toggle
        // the controls.
        if(status== PlayerStatus.SUCCESS){
            toggleControls();
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touch handling goes through the detector, and its return value decides whether this
        // view keeps the gesture.
        return gestureDetector.onTouchEvent(event);
    }

    public void setOnScreenOrientationListener(OrientationListener listener) {
        orientationListener=listener;
    }

    /**
     * Public entry points for code outside the view; they behave like the fullscreen button.
     */
    public void setOrientationLandscape() {
        enterFullscreen();
    }

    public void setOrientationPortrait() {
        exitFullscreen();
    }

    public LiveVideoPlayerView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public LiveVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);
        this.context=context;
        activity= (Activity) this.context;
        //初始化试图
        initViews();
        initClickListeners();
        //监听手势
        initGestureDetector();

    }

    @Override
    public void showControls() {
        // Fullscreen shows the control bar with the collapse icon; portrait hides the bar and
        // shows the expand icon, while the bottom bar is shown in both.
        if (fullscreen){
            controlBar.setVisibility(VISIBLE);
            fullscreenButton.setImageResource(R.mipmap.collapse);
        }else {
            controlBar.setVisibility(GONE);
            fullscreenButton.setImageResource(R.mipmap.expand);
        }

        bottomBar.setVisibility(VISIBLE);
    }

    @Override
    public void hideControls() {
        controlBar.setVisibility(GONE);
        bottomBar.setVisibility(GONE);
    }

    public void onPlayStatusChanged(HikVideoPlayerCallback.Status playStatus, int errorCode) {
        // The spinner is hidden for every status; statuses other than the three below change
        // nothing else.
        loadingBar.setVisibility(GONE);
        switch (playStatus) {
            case SUCCESS:
                retryView.setVisibility(GONE);
                //打开屏幕常亮
                textureView.setKeepScreenOn(true);
                handler.sendEmptyMessage(VideoPlayerHandler.MSG_SHOW_MENUS);
                break;
            case FAILED:
                // Failure and exception both show a tappable retry message and hide the bottom
                // bar; only the text differs.
                retryView.setVisibility(VISIBLE);
                retryView.setText( "预览失败，点击重试");
                bottomBar.setVisibility(GONE);
                break;
            case EXCEPTION:
                retryView.setVisibility(VISIBLE);
                retryView.setText( "取流发生异常，点击重试");
                bottomBar.setVisibility(GONE);
            break;
        }
    }


    public void setStatus(PlayerStatus status) {
        this.status = status;
    }

    @Override
    public void updateProgress() {
        // Registers this view with ListenerRegistry each time it is called.
        ListenerRegistry.register(this);
    }
}
