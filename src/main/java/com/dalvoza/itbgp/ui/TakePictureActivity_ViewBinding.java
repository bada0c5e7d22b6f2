/*
 * Butter Knife binding for TakePictureActivity. The constructor looks up the seven required views
 * in the inflated layout and assigns them to the activity's fields, and unbind clears those fields
 * again. It attaches no click handlers, because the activity registers its own listener in
 * initData.
 */
package com.dalvoza.itbgp.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvoza.itbgp.R;
import com.dalvoza.itbgp.widget.CustomCameraPreview;

public class TakePictureActivity_ViewBinding implements Unbinder {
  private TakePictureActivity target;

  @UiThread
  public TakePictureActivity_ViewBinding(TakePictureActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing or the view has a different type.
    target.cameraSurface = Utils.findRequiredViewAsType(source, R.id.camera_surface, "field 'cameraSurface'", CustomCameraPreview.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    target.cameraTake = Utils.findRequiredViewAsType(source, R.id.camera_take, "field 'cameraTake'", ImageView.class);
    target.ivSwitchCameraId = Utils.findRequiredViewAsType(source, R.id.iv_switch_camera_id, "field 'ivSwitchCameraId'", ImageView.class);
    target.tvConfirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
    target.tvRetry = Utils.findRequiredViewAsType(source, R.id.tv_retry, "field 'tvRetry'", TextView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TakePictureActivity target = this.target;
    // Unbinding works once: target is cleared first, so a second call throws instead of clearing
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cameraSurface = null;
    target.tvHint = null;
    target.cameraTake = null;
    target.ivSwitchCameraId = null;
    target.tvConfirm = null;
    target.tvRetry = null;
    target.ivBack = null;
  }
}
