/*
 * Captures a face photo with the custom camera preview, shows it for confirmation and hands the
 * result back to the calling activity. start() launches the screen for a result with two extras,
 * which initView reads to set the guide overlay and skip visibility and the starting camera.
 * Tapping take disables the preview and decodes the picture bytes on a worker thread. It then
 * rotates the bitmap 270 degrees for the front camera or 90 for the back, stores it as Base64 with
 * a timestamp, and swaps to confirm/retry controls on the UI thread. Confirm puts both values in
 * WeakCache and finishes with RESULT_OK, skip and back finish with other result codes, and retry
 * restores the capture controls.
 */
package com.dalvoza.itbgp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.dalvoza.itbgp.R;
import com.dalvoza.itbgp.base.BaseActivity;
import com.dalvoza.itbgp.base.Constants;
import com.dalvoza.itbgp.common.WeakCache;
import com.dalvoza.itbgp.util.ImageUtils;
import com.dalvoza.itbgp.widget.CustomCameraPreview;

public class FaceCaptureActivity extends BaseActivity {

    @BindView(R.id.camera_surface)
    CustomCameraPreview cameraSurface;//主相机预览
    @BindView(R.id.camera_take)
    ImageView cameraTake;
    @BindView(R.id.iv_switch_camera_id)
    ImageView ivSwitchCameraId;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.tv_retry)
    TextView tvRetry;
    @BindView(R.id.camera_option)
    LinearLayout cameraOption;

    @BindView(R.id.iv_back)
    ImageView ivBack;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.tv_skip)
    TextView tvSkip;

    @BindView(R.id.tv_hint)
    TextView tvHint;

    @BindView(R.id.iv_avatar_location)
    ImageView ivAvatarLocation;

    /**
     * Written by the takePhoto worker thread and read by the confirm handler; stays null until a
     * picture decodes successfully.
     */
    private String photoBase64;

    /**
     * Wall-clock milliseconds taken right after the photo is encoded, passed along with it through
     * WeakCache.
     */
    private long captureTime;

    /**
     * Visibility chosen by the caller for the guide overlay and skip button; retry restores the
     * overlay to this value rather than to VISIBLE.
     */
    private int avatarVisibility = View.VISIBLE;

    private boolean startFromFront;

    private void takePhoto() {

        // Blocks further interaction during capture; only the retry handler turns it back on.
        cameraSurface.setEnabled(false);//拍照前禁用预览
        cameraSurface.takePicture((data, camera) -> {
            new Thread(() -> {
                Bitmap bitmap = null;
                // If no data arrives, bitmap stays null and nothing below runs, so the capture
                // controls are hidden by nothing and the preview stays disabled.
                if (null != data) {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // Freezes the preview on the captured frame while the user decides; retry
                    // calls restartPreview to resume it.
                    camera.stopPreview();
                }
                if (bitmap != null) {
                    // front and back camera images need different rotations
                    if (cameraSurface.getCurrentCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        photoBase64 = ImageUtils.rotateAndEncode(bitmap, 270);
                    } else {
                        photoBase64 = ImageUtils.rotateAndEncode(bitmap, 90);
                    }
                    // photoBase64 and captureTime are written on the worker thread before confirm
                    // is shown, so confirm reads this photo.
                    captureTime = System.currentTimeMillis();
                    // View changes must run on the UI thread, not on this worker thread.
                    runOnUiThread(() -> {
                        tvConfirm.setVisibility(View.VISIBLE);
                        tvRetry.setVisibility(View.VISIBLE);
                        cameraTake.setVisibility(View.GONE);
                        ivSwitchCameraId.setVisibility(View.GONE);
                        tvHint.setVisibility(View.GONE);
                        ivAvatarLocation.setVisibility(View.GONE);
                    });
                }
            }).start();
        });
    }

    @Override
    public void onBackPressed() {
        // Set before super so the caller's onActivityResult sees a cancel rather than the default
        // result.
        setResult(RESULT_CANCELED, new Intent());
        super.onBackPressed();
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_face_capture;
    }

    @Override
    public void initView() {

        // Without extras, the defaults hold: overlay visible and the back camera is used first.
        if (getIntent().getExtras() != null) {
            // Bundle.getInt returns 0 for a missing key, which equals View.VISIBLE.
            avatarVisibility = getIntent().getExtras().getInt("key_iv_avatar_location_visibility");
            startFromFront = getIntent().getExtras().getBoolean("key_start_from_front", false);

            ivAvatarLocation.setVisibility(avatarVisibility);
            // Skip appears exactly when the overlay does.
            tvSkip.setVisibility(avatarVisibility);

            if (avatarVisibility == View.GONE) {
                tvTitle.setText("");
            }

            cameraSurface.setStartWithFront(startFromFront);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        cameraSurface.setOnClickListener(clickListener);
        cameraTake.setOnClickListener(clickListener);
        tvConfirm.setOnClickListener(clickListener);
        tvRetry.setOnClickListener(clickListener);
        tvSkip.setOnClickListener(clickListener);
        ivBack.setOnClickListener(clickListener);
        ivSwitchCameraId.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Left empty for every result; the photo travels through WeakCache instead of intent
            // extras.
            Intent intent = new Intent();
            switch (view.getId()) {
                case R.id.tv_confirm:
                    // The result is stored after 1500 ms.
                    new Handler().postDelayed(() -> {
                        WeakCache weakCache = WeakCache.getInstance();
                        weakCache.put(WeakCache.KEY_BASE64_DATA, photoBase64);
                        weakCache.put(WeakCache.KEY_TIMESTAMP, captureTime);
                        setResult(RESULT_OK, intent);
                        finish();
                    }, 1500);
                    break;
                // Leaves the WeakCache entries untouched and reports a skip through a custom
                // result code.
                case R.id.tv_skip:
                    setResult(Constants.ACTIVITY_RESULT_SKIP, intent);
                    finish();
                    break;
                case R.id.iv_back:
                    onBackPressed();
                    break;
                // Reverses the control swap done after a capture and re-enables the preview
                // disabled in takePhoto.
                case R.id.tv_retry:
                    cameraSurface.setEnabled(true);
                    cameraSurface.restartPreview();
                    tvConfirm.setVisibility(View.GONE);
                    tvRetry.setVisibility(View.GONE);
                    tvHint.setVisibility(View.VISIBLE);
                    ivAvatarLocation.setVisibility(avatarVisibility);
                    ivSwitchCameraId.setVisibility(View.VISIBLE);
                    cameraTake.setVisibility(View.VISIBLE);
                    break;
                // Tapping the preview itself triggers autofocus.
                case R.id.camera_surface:
                    cameraSurface.autoFocus();
                    break;
                case R.id.camera_take:
                    takePhoto();
                    break;
                case R.id.iv_switch_camera_id:
                    cameraSurface.switchCamera();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * context must be an Activity because of the cast; the outcome arrives in its onActivityResult
     * under REQUEST_CODE_CAMERA.
     */
    public static void start(Context context, int visibility, boolean startFromFront) {
        Intent intent = new Intent(context, FaceCaptureActivity.class);
        intent.putExtra("key_iv_avatar_location_visibility", visibility);
        intent.putExtra("key_start_from_front", startFromFront);
        ((Activity) context).startActivityForResult(intent, Constants.REQUEST_CODE_CAMERA);
    }

}
