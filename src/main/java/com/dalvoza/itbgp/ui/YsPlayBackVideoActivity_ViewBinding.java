/*
 * Connects YsPlayBackVideoActivity to its layout: the constructor looks up each view in source,
 * casts it to the field's type and assigns it to the activity, then hooks four clickable views to
 * the activity's onViewClicked. Those four views are also kept here, so unbind can detach their
 * listeners after it clears the activity's fields.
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
import com.dalvoza.itbgp.widget.player.YsVideoPlayerView;

/**
 * Binds the activity's views and routes the four clicks to onViewClicked. Calling unbind() undoes
 * everything and may be called only once.
 */
public class YsPlayBackVideoActivity_ViewBinding implements Unbinder {
  private YsPlayBackVideoActivity target;

  private View viewIvVoice;

  private View viewIvRecord;

  private View viewBackIv;

  private View viewIvCapture;

  /**
   * Each lookup is required, and its description string names the field or method, for the error
   * raised when the layout lacks that id.
   */
  @UiThread
  public YsPlayBackVideoActivity_ViewBinding(final YsPlayBackVideoActivity target, View source) {
    this.target = target;

    // Reused for each clickable lookup, so one reference can be cast into the field, stored for
    // unbind and given a listener.
    View view;
    target.titleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.ysVideoPlayerView = Utils.findRequiredViewAsType(source, R.id.ys_video_player_view, "field 'ysVideoPlayerView'", YsVideoPlayerView.class);
    target.tvCameraTime = Utils.findRequiredViewAsType(source, R.id.tv_camera_time, "field 'tvCameraTime'", TextView.class);
    target.tvCameraName = Utils.findRequiredViewAsType(source, R.id.tv_camera_name, "field 'tvCameraName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_voice, "field 'ivVoice' and method 'onViewClicked'");
    target.ivVoice = Utils.castView(view, R.id.iv_voice, "field 'ivVoice'", ImageView.class);
    // Kept so unbind can remove this listener after the activity's field has been cleared.
    viewIvVoice = view;
    // DebouncingOnClickListener filters rapid repeat clicks, then passes the clicked view to
    // onViewClicked, which branches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.tvVoice = Utils.findRequiredViewAsType(source, R.id.tv_voice, "field 'tvVoice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_record, "field 'ivRecord' and method 'onViewClicked'");
    target.ivRecord = Utils.castView(view, R.id.iv_record, "field 'ivRecord'", ImageView.class);
    viewIvRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.ivRecordHint = Utils.findRequiredViewAsType(source, R.id.iv_record_hint, "field 'ivRecordHint'", ImageView.class);
    target.tvRecord = Utils.findRequiredViewAsType(source, R.id.tv_record, "field 'tvRecord'", TextView.class);
    target.recordLl = Utils.findRequiredView(source, R.id.record_ll, "field 'recordLl'");
    target.tvRecordTime = Utils.findRequiredViewAsType(source, R.id.tv_record_time, "field 'tvRecordTime'", TextView.class);
    target.ivRecording = Utils.findRequiredViewAsType(source, R.id.iv_recording, "field 'ivRecording'", ImageView.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frame_layout, "field 'frameLayout'", FrameLayout.class);
    // The back and capture views have no activity field; only their listener is set, and the view
    // is kept for unbind.
    view = Utils.findRequiredView(source, R.id.back_iv, "method 'onViewClicked'");
    viewBackIv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_capture, "method 'onViewClicked'");
    viewIvCapture = view;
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
    YsPlayBackVideoActivity target = this.target;
    // target is set to null on the first call, so a second call fails here instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields is why the activity's UI helpers check their views for null before
    // use.
    target.titleBar = null;
    target.titleTv = null;
    target.ysVideoPlayerView = null;
    target.tvCameraTime = null;
    target.tvCameraName = null;
    target.ivVoice = null;
    target.tvVoice = null;
    target.ivRecord = null;
    target.ivRecordHint = null;
    target.tvRecord = null;
    target.recordLl = null;
    target.tvRecordTime = null;
    target.ivRecording = null;
    target.frameLayout = null;

    // Removing the listeners stops these views from calling into the activity after unbinding.
    viewIvVoice.setOnClickListener(null);
    viewIvVoice = null;
    viewIvRecord.setOnClickListener(null);
    viewIvRecord = null;
    viewBackIv.setOnClickListener(null);
    viewBackIv = null;
    viewIvCapture.setOnClickListener(null);
    viewIvCapture = null;
  }
}
