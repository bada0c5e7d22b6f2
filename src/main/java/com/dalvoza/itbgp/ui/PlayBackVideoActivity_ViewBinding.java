/*
 * Binds PlayBackVideoActivity's title bar, player view, camera clock and name, voice and record
 * views to its fields. The screen has no click bindings. unbind clears the fields and works once
 * per instance.
 */
package com.dalvoza.itbgp.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvoza.itbgp.R;
import com.dalvoza.itbgp.widget.player.VideoPlayerView;

/**
 * Holds the activity from construction until unbind, which is how a second unbind is detected.
 */
public class PlayBackVideoActivity_ViewBinding implements Unbinder {
  private PlayBackVideoActivity target;

  @UiThread
  public PlayBackVideoActivity_ViewBinding(PlayBackVideoActivity target, View source) {
    this.target = target;

    // findRequiredView throws when the id is missing from source, and the AsType form also fails
    // on a view of another class, so each id here must exist in the layout with this type;
    // titleBar and recordLl stay plain View.
    target.titleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTv'", TextView.class);
    target.videoPlayerView = Utils.findRequiredViewAsType(source, R.id.video_player_view, "field 'videoPlayerView'", VideoPlayerView.class);
    target.tvCameraTime = Utils.findRequiredViewAsType(source, R.id.tv_camera_time, "field 'tvCameraTime'", TextView.class);
    target.tvCameraName = Utils.findRequiredViewAsType(source, R.id.tv_camera_name, "field 'tvCameraName'", TextView.class);
    target.ivVoice = Utils.findRequiredViewAsType(source, R.id.iv_voice, "field 'ivVoice'", ImageView.class);
    target.tvVoice = Utils.findRequiredViewAsType(source, R.id.tv_voice, "field 'tvVoice'", TextView.class);
    target.ivRecord = Utils.findRequiredViewAsType(source, R.id.iv_record, "field 'ivRecord'", ImageView.class);
    target.ivRecordHint = Utils.findRequiredViewAsType(source, R.id.iv_record_hint, "field 'ivRecordHint'", ImageView.class);
    target.tvRecord = Utils.findRequiredViewAsType(source, R.id.tv_record, "field 'tvRecord'", TextView.class);
    target.recordLl = Utils.findRequiredView(source, R.id.record_ll, "field 'recordLl'");
    target.tvRecordTime = Utils.findRequiredViewAsType(source, R.id.tv_record_time, "field 'tvRecordTime'", TextView.class);
    target.ivRecording = Utils.findRequiredViewAsType(source, R.id.iv_recording, "field 'ivRecording'", ImageView.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frame_layout, "field 'frameLayout'", FrameLayout.class);
  }

  /**
   * CallSuper means a subclass overriding unbind has to call this version.
   */
  @Override
  @CallSuper
  public void unbind() {
    PlayBackVideoActivity target = this.target;
    // Clearing target before the fields makes any second call throw instead of quietly repeating
    // the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's view fields read null, so its code must not touch them once
    // unbound.
    target.titleBar = null;
    target.titleTv = null;
    target.videoPlayerView = null;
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
  }
}
