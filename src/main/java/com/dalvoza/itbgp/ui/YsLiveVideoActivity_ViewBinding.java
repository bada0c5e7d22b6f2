/*
 * Butter Knife binding for YsLiveVideoActivity. The constructor finds the player, title, recording
 * and control views in the layout and stores them in the activity's fields. It also attaches
 * debouncing click listeners that all forward to the activity's single onViewClicked. unbind
 * reverses both steps: it nulls the activity fields and detaches each listener through the View
 * references this class keeps.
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
import com.dalvoza.itbgp.widget.player.YsLiveVideoView;

public class YsLiveVideoActivity_ViewBinding implements Unbinder {
  private YsLiveVideoActivity target;

  /**
   * The views that get a click listener are held here only so unbind can detach it. Capture, back
   * and replay have no field in the activity at all.
   */
  private View captureView;

  private View recordView;

  private View replayView;

  private View codeStreamView;

  private View voiceView;

  private View backView;

  @UiThread
  public YsLiveVideoActivity_ViewBinding(final YsLiveVideoActivity target, View source) {
    this.target = target;

    // Reused for each view that needs both a field and a listener: it is found once, cast to the
    // field's type, and then given the listener.
    View view;
    // ll_title_bar is bound as a plain View, so no type check or cast is done.
    target.mTitleBar = Utils.findRequiredView(source, R.id.ll_title_bar, "field 'mTitleBar'");
    target.videoPlayerView = Utils.findRequiredViewAsType(source, R.id.device_operation_yslive_player, "field 'videoPlayerView'", YsLiveVideoView.class);
    target.tvCameraName = Utils.findRequiredViewAsType(source, R.id.device_operation_yslive_tv_camera_name, "field 'tvCameraName'", TextView.class);
    // The description names both the field and the method, so a missing id reports every binding
    // that depended on it.
    view = Utils.findRequiredView(source, R.id.device_operation_yslive_choose_code_stream, "field 'tvCodeStream' and method 'onViewClicked'");
    target.tvCodeStream = Utils.castView(view, R.id.device_operation_yslive_choose_code_stream, "field 'tvCodeStream'", TextView.class);
    codeStreamView = view;
    // Butter Knife's DebouncingOnClickListener filters rapid repeat clicks. It then passes the
    // clicked view to onViewClicked, which branches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_operation_yslive_voice, "field 'ivVoice' and method 'onViewClicked'");
    target.ivVoice = Utils.castView(view, R.id.device_operation_yslive_voice, "field 'ivVoice'", ImageView.class);
    voiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_operation_yslive_record, "field 'ivRecord' and method 'onViewClicked'");
    target.ivRecord = Utils.castView(view, R.id.device_operation_yslive_record, "field 'ivRecord'", ImageView.class);
    recordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The record layout is also bound as a plain View. The record time and recording icon below are bound
    // as fields only.
    target.recordLl = Utils.findRequiredView(source, R.id.device_operation_yslive_voice_record_ll, "field 'recordLl'");
    target.tvRecordTime = Utils.findRequiredViewAsType(source, R.id.device_operation_yslive_tv_time, "field 'tvRecordTime'", TextView.class);
    target.ivRecording = Utils.findRequiredViewAsType(source, R.id.device_operation_yslive_record_icon, "field 'ivRecording'", ImageView.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.device_operation_yslive_area, "field 'frameLayout'", FrameLayout.class);
    // The four direction buttons and the zoom buttons are bound as fields only; this class
    // attaches no listener to them.
    target.upBtn = Utils.findRequiredViewAsType(source, R.id.device_operation_yslive_up_btn, "field 'upBtn'", ControlButton.class);
    target.downBtn = Utils.findRequiredViewAsType(source, R.id.device_operation_yslive_down_btn, "field 'downBtn'", ControlButton.class);
    target.leftBtn = Utils.findRequiredViewAsType(source, R.id.device_operation_yslive_left_btn, "field 'leftBtn'", ControlButton.class);
    target.rightBtn = Utils.findRequiredViewAsType(source, R.id.device_operation_yslive_right_btn, "field 'rightBtn'", ControlButton.class);
    target.ivPlus = Utils.findRequiredViewAsType(source, R.id.device_operation_yslive_plus_btn, "field 'ivPlus'", ControlButton.class);
    target.ivSub = Utils.findRequiredViewAsType(source, R.id.device_operation_yslive_sub_btn, "field 'ivSub'", ControlButton.class);
    // Back, capture and replay have only a click handler, so each view is kept in a binding field and
    // never assigned to the activity.
    view = Utils.findRequiredView(source, R.id.finality_iv_back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_operation_yslive_capture, "method 'onViewClicked'");
    captureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_operation_yslive_replay, "method 'onViewClicked'");
    replayView = view;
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
    YsLiveVideoActivity target = this.target;
    // A second call throws, because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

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

    // Removing the listeners releases the activity from these views, since every anonymous
    // listener captured target.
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
    replayView.setOnClickListener(null);
    replayView = null;
  }
}
