/*
 * A video player view that wraps an EZPlayer over a surface and drives its controls, seek bar and
 * fullscreen switching for a fixed time range. setPlayerAndRange must run first, because it
 * creates the PlayerHandler that most other methods send messages to. It also sets the range from
 * which the seek bar scale (whole seconds) and the seek step come. The status that gates user
 * actions changes only through setStatus, while updateStatus only changes what the controls show.
 * Both kinds of seek, dragging the bar or a horizontal scroll gesture, end in seekToSelectedTime,
 * which turns the bar position back into an absolute time and hands it to the hosting playback
 * activity.
 */
package com.dalvoza.itbgp.widget.player;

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
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvoza.common.log.Logger;
import com.dalvoza.itbgp.R;
import com.dalvoza.itbgp.base.BaseYsVideoActivity;
import com.dalvoza.itbgp.common.PlayerStatus;
import com.dalvoza.itbgp.ui.YsPlayBackVideoActivity;
import com.dalvoza.itbgp.util.DisplayUtils;
import com.dalvoza.itbgp.util.TimeFormatter;
import com.dalvoza.itbgp.widget.player.callback.OrientationListener;
import com.dalvoza.itbgp.widget.player.callback.PlaybackControlListener;
import com.dalvoza.itbgp.widget.player.callback.PlayerMarker;
import com.dalvoza.itbgp.widget.player.handler.PlayerHandler;
import com.dalvoza.itbgp.widget.player.handler.VideoPlayerHandler;
import com.videogo.openapi.EZPlayer;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * Acts as its own gesture listener and as the PlaybackControlListener that receives show, hide and
 * progress callbacks.
 */
public class YsVideoPlayerView extends FrameLayout implements GestureDetector.OnGestureListener, PlayerMarker, PlaybackControlListener {
	private Context context;
	private Activity activity;
	private GestureDetector gestureDetector;
	private OrientationListener orientationListener;
	/**
	 * Null until setPlayerAndRange creates it around a weak reference to this view.
	 */
	private PlayerHandler handler;
	private EZPlayer player;
	/**
	 * Length of the range in milliseconds, endTime minus startTime; the seek bar counts whole
	 * seconds of it.
	 */
	private long totalDuration;
	private long startTime;
	private long endTime;
	/**
	 * Seek bar units (seconds) moved per scroll event, one hundredth of the range: a one-hour
	 * range gives 3600 / 100 = 36.
	 */
	private int seekStep;
	private boolean fullScreen = false;
	/**
	 * Starts true so the first button press pauses; updateStatus sets it back to true on SUCCESS.
	 */
	private boolean playing = true;
	/**
	 * Portrait height is width times numerator over denominator, i.e. 2/3 of the width.
	 */
	private int aspectRatioDenominator = 3;
	private int aspectRatioNumerator = 2;
	/**
	 * Set only by seekByScroll, so a finger lift seeks only after a real horizontal drag, never
	 * after a plain tap.
	 */
	boolean seeking = false;
	/**
	 * Pause, resume, scroll seeking and tap toggling act only while this is SUCCESS.
	 */
	private PlayerStatus status = PlayerStatus.IDLE;
	SurfaceView surfaceView;
	ImageView backButton;
	ImageView playPauseButton;
	RelativeLayout controlsLayout;
	TextView retryText;
	ProgressBar loadingBar;
	TextView currentTimeText;
	SeekBar seekBar;
	TextView durationText;
	ImageView fullscreenButton;
	LinearLayout bottomBar;
	LinearLayout seekOverlay;
	TextView seekTimeText;
	TextView totalTimeText;
	ProgressBar progressBar;

	public YsVideoPlayerView(Context context) {
		this(context, null);
	}

	public YsVideoPlayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public YsVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		// The cast requires the view to be created with an Activity context; any other context
		// fails here with a ClassCastException.
		this.activity = (Activity) this.context;
		// Views must be looked up before listeners are bound to them.
		this.initViews();
		this.bindListeners();
		this.initGestureDetector();
	}

	private void bindListeners() {
		// Back only leaves fullscreen; in portrait it does nothing.
		this.backButton.setOnClickListener((v) -> {
			if (this.fullScreen) {
				this.exitFullscreen();
			}

		});
		this.fullscreenButton.setOnClickListener((v) -> {
			if (this.fullScreen) {
				this.exitFullscreen();
			} else {
				this.enterFullscreen();
			}

		});
		this.playPauseButton.setOnClickListener((v) -> {
			if (this.playing) {
				this.pause();
			} else {
				this.resume();
			}

		});
		// Retry asks the host to start playback again, and only when the host is a
		// BaseYsVideoActivity.
		this.retryText.setOnClickListener((v) -> {
			if (this.activity != null && this.activity instanceof BaseYsVideoActivity) {
				((BaseYsVideoActivity) this.activity).onPlay();
			}

		});
		this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Stops periodic progress updates while the user drags, so updateProgress does not
				// move the thumb under the finger.
				YsVideoPlayerView.this.handler.removeMessages(VideoPlayerHandler.MSG_UPDATE_TIME);
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser is not checked, so the labels also follow updateProgress and scroll
				// seeks; progress 900 of max 3600 over 3,600,000 ms gives 900,000 ms, 15 minutes.
				double offset = (double) progress / seekBar.getMax() * YsVideoPlayerView.this.totalDuration;
				YsVideoPlayerView.this.seekTimeText.setText(DisplayUtils.formatDuration((long) offset));
				YsVideoPlayerView.this.currentTimeText.setText(DisplayUtils.formatDuration((long) offset));
				YsVideoPlayerView.this.progressBar.setProgress(progress);
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				YsVideoPlayerView.this.seekToSelectedTime();
			}
		});
	}

	private void initGestureDetector() {
		this.gestureDetector = new GestureDetector(this.getContext(), this);
		this.setLongClickable(true);
		this.gestureDetector.setIsLongpressEnabled(true);
	}

	private void initViews() {
		// Inflating with this view as root attaches the layout's children to it and returns this
		// view, so each lookup searches those children.
		View view = View.inflate(this.context, R.layout.player_view, this);
		this.surfaceView = view.findViewById(R.id.surface_view);
		this.backButton = view.findViewById(R.id.btn_back);
		this.playPauseButton = view.findViewById(R.id.img_play_pause);
		this.controlsLayout = view.findViewById(R.id.controls_layout);
		TextView title = view.findViewById(R.id.tv_title);
		this.loadingBar = view.findViewById(R.id.pb_loading);
		this.retryText = view.findViewById(R.id.tv_retry);
		this.currentTimeText = view.findViewById(R.id.tv_current_time);
		this.seekBar = view.findViewById(R.id.seek_bar);
		this.durationText = view.findViewById(R.id.tv_duration);
		this.fullscreenButton = view.findViewById(R.id.btn_fullscreen);
		this.bottomBar = view.findViewById(R.id.layout_bottom);
		this.seekOverlay = view.findViewById(R.id.layout_seek_overlay);
		this.seekTimeText = view.findViewById(R.id.tv_seek_time);
		this.totalTimeText = view.findViewById(R.id.tv_total_time);
		this.progressBar = view.findViewById(R.id.progress_bar);
	}

	private void seekToSelectedTime() {
		// Progress is in seconds and totalDuration in milliseconds; multiplying first keeps
		// precision: progress 1800 of max 3600 over 3,600,000 ms gives 1,800,000 ms, which added
		// to startTime is the absolute seek target.
		long timeInMillis = this.seekBar.getProgress() * this.totalDuration / this.seekBar.getMax();
		long seekTime = this.startTime + timeInMillis;
		Calendar seekCalendar = Calendar.getInstance();
		seekCalendar.setTimeInMillis(seekTime);
		Logger.e("onTimePickedCallback: currentTime = " + TimeFormatter.formatDateTime(seekCalendar));
		// Only a YsPlayBackVideoActivity host receives the seek; with any other host the position
		// is dropped.
		if (this.activity != null && this.activity instanceof YsPlayBackVideoActivity) {
			((YsPlayBackVideoActivity) this.activity).seekPlayback(seekCalendar);
		}

	}

	private void enterFullscreen() {
		this.fullScreen = true;
		((Activity) this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		this.controlsLayout.setVisibility(VISIBLE);
	}

	private void exitFullscreen() {
		this.fullScreen = false;
		((Activity) this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.controlsLayout.setVisibility(GONE);
	}

	public void toggleControls() {
		// MSG_SHOW_MENUS shows the controls and MSG_DISMISS_MENUS hides them, as showLoading and updateStatus
		// also use them.
		if (this.bottomBar.getVisibility() == View.GONE) {
			this.handler.sendEmptyMessage(VideoPlayerHandler.MSG_SHOW_MENUS);
		} else {
			this.handler.sendEmptyMessage(VideoPlayerHandler.MSG_DISMISS_MENUS);
		}

	}

	public boolean isFullScreen() {
		return this.fullScreen;
	}

	/**
	 * Clears any retry message and hides the controls while a stream loads.
	 */
	public void showLoading() {
		this.loadingBar.setVisibility(VISIBLE);
		this.retryText.setVisibility(View.GONE);
		this.retryText.setText("");
		this.handler.sendEmptyMessage(VideoPlayerHandler.MSG_DISMISS_MENUS);
	}

	public void hideLoading() {
		this.loadingBar.setVisibility(GONE);
	}

	public SurfaceView getTextureView() {
		return this.surfaceView;
	}

	public void pause() {
		// Does nothing unless setStatus has marked the stream SUCCESS, so a press during loading
		// or after an error leaves playing unchanged.
		if (this.status == PlayerStatus.SUCCESS) {
			this.playPauseButton.setImageResource(R.drawable.icon_play);
			this.player.pausePlayback();
			this.playing = false;
			this.handler.removeMessages(VideoPlayerHandler.MSG_UPDATE_TIME);
		}

	}

	public void resume() {
		if (this.status == PlayerStatus.SUCCESS) {
			this.playPauseButton.setImageResource(R.drawable.icon_pause);
			this.player.resumePlayback();
			this.playing = true;
			// Restarts progress updates, the counterpart of the removal in pause.
			this.handler.sendEmptyMessage(VideoPlayerHandler.MSG_UPDATE_TIME);
		}

	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int screenWidth = DisplayUtils.getScreenWidth(this.activity);
		int screenHeight = DisplayUtils.getScreenHeight(this.activity);
		// Requires the view to already have layout params from its parent.
		ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// The window's fullscreen flag hides the status bar only in landscape.
			this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			layoutParams.width = screenWidth;
			// Multiplying before dividing keeps integer precision: a 1080 px wide screen gives
			// 1080 * 2 / 3 = 720 px.
			layoutParams.height = screenWidth * this.aspectRatioNumerator / this.aspectRatioDenominator;
			if (this.orientationListener != null) {
				this.orientationListener.onPortrait();
			}
		}

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			layoutParams.width = screenWidth;
			layoutParams.height = screenHeight;
			// Resets any translation so the fullscreen view starts at the top-left corner.
			this.setX(0.0F);
			this.setY(0.0F);
			if (this.orientationListener != null) {
				this.orientationListener.onLandscape();
			}
		}

		// Reassigning the params requests a new layout with the changed size.
		this.setLayoutParams(layoutParams);
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (this.handler != null) {
			// Drops every pending message and callback so none runs against a detached view.
			this.handler.removeCallbacksAndMessages(null);
		}

	}

	/**
	 * Returns false in both branches; the gesture is claimed through onDown instead.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (this.status != PlayerStatus.SUCCESS) {
			return false;
		} else {
			this.seekByScroll(distanceX, distanceY);
			return false;
		}
	}

	private void seekByScroll(float distanceX, float distanceY) {
		// Only a mainly horizontal drag moves the seek bar, one step per scroll event
		if (Math.abs(distanceX) >= Math.abs(distanceY) + DisplayUtils.dp2px(this.context, 1.0F)) {
			this.seekOverlay.setVisibility(VISIBLE);
			this.handler.removeMessages(VideoPlayerHandler.MSG_UPDATE_TIME);
			this.seeking = true;

			try {
				// distanceX is the previous minus the current x, so a positive value means the
				// finger moved left and the bar steps back; a move under 2 dp changes nothing but
				// still shows the overlay.
				if (distanceX >= DisplayUtils.dp2px(this.context, 2.0F)) {
					// Clamps at 0: with step 36 and progress 20 the bar goes to 0, not -16.
					if (this.seekBar.getProgress() > this.seekStep) {
						this.seekBar.setProgress(this.seekBar.getProgress() - this.seekStep);
					} else {
						this.seekBar.setProgress(0);
					}
				} else if (distanceX <= -DisplayUtils.dp2px(this.context, 2.0F)) {
					// Clamps at max the same way when stepping forward.
					if (this.seekBar.getProgress() < this.seekBar.getMax() - this.seekStep) {
						this.seekBar.setProgress(this.seekBar.getProgress() + this.seekStep);
					} else {
						this.seekBar.setProgress(this.seekBar.getMax());
					}
				}

				// Same milliseconds conversion as seekToSelectedTime, but shown only in the
				// overlay; the real seek waits for the finger lift.
				long timeInMillis = this.seekBar.getProgress() * this.totalDuration / this.seekBar.getMax();
				this.seekTimeText.setText(DisplayUtils.formatDuration(timeInMillis));
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

	}

	public boolean onSingleTapUp(MotionEvent e) {
		Logger.e("单击事件执行了");
		// Taps toggle the controls only during SUCCESS.
		if (this.status == PlayerStatus.SUCCESS) {
			this.toggleControls();
		}

		return false;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// A drag seek is applied only once, when the finger lifts.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// The overlay hides on every lift, even after a plain tap.
			this.seekOverlay.setVisibility(GONE);
			if (this.seeking) {
				this.seekToSelectedTime();
				this.seeking = false;
			}
		}

		// ACTION_UP is handled before the detector sees it; because onDown returns true, the
		// detector's result claims the gesture, so later move events keep arriving for onScroll.
		return this.gestureDetector.onTouchEvent(event);
	}

	public boolean onDown(MotionEvent e) {
		return true;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	public void setOnScreenOrientationListener(OrientationListener orientationListener) {
		this.orientationListener = orientationListener;
	}

	/**
	 * Both orientation setters use the same fullscreen switching as the buttons.
	 */
	public void setOrientationLandscape() {
		this.enterFullscreen();
	}

	public void setOrientationPortrait() {
		this.exitFullscreen();
	}

	@Override
	public void hideControls() {
		this.controlsLayout.setVisibility(GONE);
		this.bottomBar.setVisibility(GONE);
		// Progress updates stop while the bottom bar that shows them is hidden.
		this.handler.removeMessages(VideoPlayerHandler.MSG_UPDATE_TIME);
	}

	@Override
	public void showControls() {
		// Restarts progress updates; the top controls appear only in fullscreen, while the bottom
		// bar always does.
		this.handler.sendEmptyMessage(VideoPlayerHandler.MSG_UPDATE_TIME);
		if (this.fullScreen) {
			this.controlsLayout.setVisibility(VISIBLE);
		} else {
			this.controlsLayout.setVisibility(GONE);
		}

		this.bottomBar.setVisibility(VISIBLE);
	}

	@Override
	public void updateProgress() {
		if (this.player != null) {
			// Uses the player's getOSDTime value when it returns one, else the device clock; the
			// difference from startTime is the position in the range.
			long currentTime = this.player.getOSDTime() == null ? System.currentTimeMillis() : this.player.getOSDTime().getTimeInMillis();
			long timeInMillis = currentTime - this.startTime;
			// Skips times before the range start; > -1 admits 0 and up.
			if (timeInMillis > -1L) {
				this.currentTimeText.setText(DisplayUtils.formatDuration(timeInMillis));

				try {
					// Divides down to seconds to match the max set in setPlayerAndRange: 125,000
					// ms becomes 125.
					this.seekBar.setProgress((int) (timeInMillis / 1000L));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	public void updateStatus(PlayerStatus status, int errorCode) {
		// The loading bar is hidden first, and LOADING shows it again through showLoading.
		this.loadingBar.setVisibility(GONE);
		switch (status) {
			case LOADING:
				this.showLoading();
				break;
			case SUCCESS:
				this.playing = true;
				this.playPauseButton.setImageResource(R.drawable.icon_pause);
				this.retryText.setVisibility(GONE);
				this.surfaceView.setKeepScreenOn(true);
				this.handler.sendEmptyMessage(VideoPlayerHandler.MSG_SHOW_MENUS);
				this.handler.sendEmptyMessage(VideoPlayerHandler.MSG_UPDATE_TIME);
				break;
			case FAILED:
				// Each of the three end states shows a retry message whose tap calls onPlay on the
				// host, hides the bottom bar and stops progress updates.
				this.retryText.setVisibility(VISIBLE);
				this.retryText.setText("预览失败，点击重试");
				this.bottomBar.setVisibility(GONE);
				this.handler.removeMessages(VideoPlayerHandler.MSG_UPDATE_TIME);
				break;
			case EXCEPTION:
				this.retryText.setVisibility(VISIBLE);
				this.retryText.setText("取流发生异常，点击重试");
				this.bottomBar.setVisibility(GONE);
				this.handler.removeMessages(VideoPlayerHandler.MSG_UPDATE_TIME);
				break;
			case FINISH:
				this.retryText.setVisibility(VISIBLE);
				this.retryText.setText("播放完成，是否重播");
				this.bottomBar.setVisibility(GONE);
				this.handler.removeMessages(VideoPlayerHandler.MSG_UPDATE_TIME);
		}

	}

	/**
	 * Must run before any method that sends or removes handler messages, since the handler is
	 * created here; each call replaces it.
	 */
	public void setPlayerAndRange(EZPlayer player, long startTime, long endTime) {
		this.handler = new PlayerHandler(new WeakReference<>(this));
		this.player = player;
		this.startTime = startTime;
		this.endTime = endTime;
		this.totalDuration = this.endTime - this.startTime;
		// A zero or negative range leaves the labels, the bar maxima and seekStep unchanged.
		if (this.totalDuration > 0L) {
			this.durationText.setText(DisplayUtils.formatDuration(this.totalDuration));
			this.totalTimeText.setText(DisplayUtils.formatDuration(this.totalDuration));

			try {
				// Seek bar and progress bar share a scale of whole seconds: a 3,600,000 ms range
				// gives max 3600.
				int duration = (int) (this.totalDuration / 1000L);
				// Ranges under 100 seconds give a step of 0, so scroll events do not move the bar.
				this.seekStep = duration / 100;
				this.seekBar.setMax(duration);
				this.progressBar.setMax(duration);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void setStatus(PlayerStatus status) {
		this.status = status;
	}
}
