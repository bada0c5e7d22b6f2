/*
 * Binds the live-video screen's views to fields on a LiveVideoActivity and sends clicks on six of
 * those views to its onViewClicked method. The constructor looks up each view by id under the
 * given root view and casts it where the field is typed. It also installs a click listener on each
 * clickable view and keeps that view in a field of its own. unbind later clears the activity's
 * fields, detaches those listeners and may run only once per instance.
 */
package com.dalvoza.itbgp.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvoza.itbgp.R;
import com.dalvoza.itbgp.widget.ControlButton;
import com.dalvoza.itbgp.widget.player.LiveVideoPlayerView;

public class LiveVideoActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which is how a second unbind call is detected.
   */
  private LiveVideoActivity target;

  /**
   * Views that are both an activity field and a click target are also kept here, because unbind
   * nulls the activity fields before it detaches the listeners.
   */
  private View codeStreamView;

  private View voiceView;

  private View recordView;

  /**
   * The back, capture and playback views have no activity field, so these references are the
   * only way unbind can reach them.
   */
  private View backView;

  private View captureView;

  private View playbackView;

  @UiThread
  public LiveVideoActivity_ViewBinding(final LiveVideoActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleBar = Utils.findRequiredView(source, R.id.mTitleBar, "field 'mTitleBar'");
    target.videoPlayerView = Utils.findRequiredViewAsType(source, R.id.video_play_view, "field 'videoPlayerView'", LiveVideoPlayerView.class);
    target.tvCameraName = Utils.findRequiredViewAsType(source, R.id.tv_camera_name, "field 'tvCameraName'", TextView.class);
    // A view used both as a field and a click target is looked up untyped once, then cast for the
    // field; the description names both uses, so a missing or wrongly typed view reports which
    // binding failed.
    view = Utils.findRequiredView(source, R.id.tv_codeStream, "field 'tvCodeStream' and method 'onViewClicked'");
    target.tvCodeStream = Utils.castView(view, R.id.tv_codeStream, "field 'tvCodeStream'", TextView.class);
    codeStreamView = view;
    // Every listener forwards to the same onViewClicked, so that method has to tell the views
    // apart by id; the debouncing base class drops rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_voice, "field 'ivVoice' and method 'onViewClicked'");
    target.ivVoice = Utils.castView(view, R.id.iv_voice, "field 'ivVoice'", ImageView.class);
    voiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_record, "field 'ivRecord' and method 'onViewClicked'");
    target.ivRecord = Utils.castView(view, R.id.iv_record, "field 'ivRecord'", ImageView.class);
    recordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // These views get no click handling; recordLl stays a plain View, while the six ControlButton
    // fields must be of that type or the cast fails.
    target.recordLl = Utils.findRequiredView(source, R.id.record_ll, "field 'recordLl'");
    target.tvRecordTime = Utils.findRequiredViewAsType(source, R.id.tv_record_time, "field 'tvRecordTime'", TextView.class);
    target.ivRecording = Utils.findRequiredViewAsType(source, R.id.iv_recording, "field 'ivRecording'", ImageView.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frameLayout, "field 'frameLayout'", FrameLayout.class);
    target.upBtn = Utils.findRequiredViewAsType(source, R.id.upBtn, "field 'upBtn'", ControlButton.class);
    target.downBtn = Utils.findRequiredViewAsType(source, R.id.downBtn, "field 'downBtn'", ControlButton.class);
    target.leftBtn = Utils.findRequiredViewAsType(source, R.id.leftBtn, "field 'leftBtn'", ControlButton.class);
    target.rightBtn = Utils.findRequiredViewAsType(source, R.id.rightBtn, "field 'rightBtn'", ControlButton.class);
    target.ivPlus = Utils.findRequiredViewAsType(source, R.id.iv_plus, "field 'ivPlus'", ControlButton.class);
    target.ivSub = Utils.findRequiredViewAsType(source, R.id.iv_sub, "field 'ivSub'", ControlButton.class);
    // The description names only the method because no field is assigned for this view.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_capture, "method 'onViewClicked'");
    captureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_playback, "method 'onViewClicked'");
    playbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveVideoActivity target = this.target;
    // A second unbind fails fast here instead of touching fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference means the activity no longer holds its view tree through these
    // fields.
    target.mTitleBar = null;
    target.videoPlayerView = null;
    target.tvCameraName = null;
    target.tvCodeStream = null;
    target.ivVoice = null;
    target.ivRecord = null;
    target.recordLl = null;
    target.tvRecordTime = null;
    target.ivRecording = null;
    target.frameLayout = null;
    target.upBtn = null;
    target.downBtn = null;
    target.leftBtn = null;
    target.rightBtn = null;
    target.ivPlus = null;
    target.ivSub = null;

    // Each listener captures the activity, so removing it breaks the link from view back to
    // activity.
    codeStreamView.setOnClickListener(null);
    codeStreamView = null;
    voiceView.setOnClickListener(null);
    voiceView = null;
    recordView.setOnClickListener(null);
    recordView = null;
    backView.setOnClickListener(null);
    backView = null;
    captureView.setOnClickListener(null);
    captureView = null;
    playbackView.setOnClickListener(null);
    playbackView = null;
  }
}
