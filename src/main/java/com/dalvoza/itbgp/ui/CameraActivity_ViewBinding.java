/*
 * Connects a CameraActivity to the views of its layout and releases them later. The constructor
 * looks up each view by id under the given root and stores it, cast to the field's type, in the
 * activity's fields. unbind clears those fields again and may be called only once per binding.
 */
package com.dalvoza.itbgp.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvoza.itbgp.R;
import com.dalvoza.itbgp.widget.CustomCameraPreview;

public class CameraActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind and null afterwards; null marks the binding as cleared.
   */
  private CameraActivity target;

  @UiThread
  public CameraActivity_ViewBinding(CameraActivity target, View source) {
    this.target = target;

    // Each required lookup fails during binding if the id is missing or the view has the wrong
    // type; the quoted text names the field in that error.
    target.customCameraPreview = Utils.findRequiredViewAsType(source, R.id.customCameraPreview, "field 'customCameraPreview'", CustomCameraPreview.class);
    target.cropView = Utils.findRequiredViewAsType(source, R.id.cropView, "field 'cropView'", ImageView.class);
    target.containerView = Utils.findRequiredViewAsType(source, R.id.container_view, "field 'containerView'", LinearLayout.class);
    target.cameraClose = Utils.findRequiredViewAsType(source, R.id.cameraClose, "field 'cameraClose'", ImageView.class);
    target.cameraTake = Utils.findRequiredViewAsType(source, R.id.cameraTake, "field 'cameraTake'", ImageView.class);
    target.optionView = Utils.findRequiredViewAsType(source, R.id.option_view, "field 'optionView'", LinearLayout.class);
    target.tvConfirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
    target.tvRetry = Utils.findRequiredViewAsType(source, R.id.tv_retry, "field 'tvRetry'", TextView.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    target.flCover = Utils.findRequiredViewAsType(source, R.id.flCover, "field 'flCover'", FrameLayout.class);
    // These two stay plain View, so no type cast is checked.
    target.vCover = Utils.findRequiredView(source, R.id.v_cover, "field 'vCover'");
    target.vMiddleCenter = Utils.findRequiredView(source, R.id.v_middle_center, "field 'vMiddleCenter'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraActivity target = this.target;
    // A second unbind call fails here instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so any later unbind call hits the check above.
    this.target = null;

    // Dropping the references stops the activity from holding views after unbind; reading these
    // fields afterwards gives null.
    target.customCameraPreview = null;
    target.cropView = null;
    target.containerView = null;
    target.cameraClose = null;
    target.cameraTake = null;
    target.optionView = null;
    target.tvConfirm = null;
    target.tvRetry = null;
    target.tvHint = null;
    target.flCover = null;
    target.vCover = null;
    target.vMiddleCenter = null;
  }
}
