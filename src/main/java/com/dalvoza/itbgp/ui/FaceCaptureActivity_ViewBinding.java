/*
 * Fills the @BindView fields of FaceCaptureActivity from a view tree and clears them again,
 * implementing Butter Knife's Unbinder. The constructor binds every field at once, so the activity
 * can use them right after binding. unbind releases the references so the views are not kept alive
 * through the activity.
 */
package com.dalvoza.itbgp.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvoza.itbgp.R;
import com.dalvoza.itbgp.widget.CustomCameraPreview;

public class FaceCaptureActivity_ViewBinding implements Unbinder {
  private FaceCaptureActivity target;

  /**
   * Each lookup searches under source by id and throws if the view is missing or of another type;
   * the quoted string names the field in that error.
   */
  @UiThread
  public FaceCaptureActivity_ViewBinding(FaceCaptureActivity target, View source) {
    this.target = target;

    target.cameraSurface = Utils.findRequiredViewAsType(source, R.id.camera_surface, "field 'cameraSurface'", CustomCameraPreview.class);
    target.cameraTake = Utils.findRequiredViewAsType(source, R.id.camera_take, "field 'cameraTake'", ImageView.class);
    target.ivSwitchCameraId = Utils.findRequiredViewAsType(source, R.id.iv_switch_camera_id, "field 'ivSwitchCameraId'", ImageView.class);
    target.tvConfirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
    target.tvRetry = Utils.findRequiredViewAsType(source, R.id.tv_retry, "field 'tvRetry'", TextView.class);
    target.cameraOption = Utils.findRequiredViewAsType(source, R.id.camera_option, "field 'cameraOption'", LinearLayout.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvSkip = Utils.findRequiredViewAsType(source, R.id.tv_skip, "field 'tvSkip'", TextView.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    target.ivAvatarLocation = Utils.findRequiredViewAsType(source, R.id.iv_avatar_location, "field 'ivAvatarLocation'", ImageView.class);
  }

  /**
   * Can run only once: the first call clears target, so a second call throws
   * IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    FaceCaptureActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before nulling the fields so the guard above detects any repeated unbind.
    this.target = null;

    target.cameraSurface = null;
    target.cameraTake = null;
    target.ivSwitchCameraId = null;
    target.tvConfirm = null;
    target.tvRetry = null;
    target.cameraOption = null;
    target.ivBack = null;
    target.tvTitle = null;
    target.tvSkip = null;
    target.tvHint = null;
    target.ivAvatarLocation = null;
  }
}
