/*
 * Runs a camera capture screen that hands its result back through WeakCache, not through the
 * result Intent. start launches it for a result with a front-camera flag, initView passes that
 * flag to CustomCameraPreview, and initData sends every control click to one shared listener.
 * Taking a picture decodes the picture bytes on a worker thread, stops the preview, and swaps the
 * shutter controls for confirm and retry. Confirm later writes the encoded image and its capture
 * time into WeakCache and finishes with RESULT_OK, while retry restores the live preview.
 */
package com.dalvoza.itbgp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dalvoza.itbgp.R;
import com.dalvoza.itbgp.base.BaseActivity;
import com.dalvoza.itbgp.base.Constants;
import com.dalvoza.itbgp.common.WeakCache;
import com.dalvoza.itbgp.util.ImageUtils;
import com.dalvoza.itbgp.widget.CustomCameraPreview;

public class TakePictureActivity extends BaseActivity {
    @BindView(R.id.camera_surface)
    CustomCameraPreview cameraSurface;
    @BindView(R.id.tv_hint)
    TextView tvHint;
    @BindView(R.id.camera_take)
    ImageView cameraTake;
    @BindView(R.id.iv_switch_camera_id)
    ImageView ivSwitchCameraId;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.tv_retry)
    TextView tvRetry;
    @BindView(R.id.iv_back)
    ImageView ivBack;

    /**
     * Front-camera choice read from the launching Intent; false unless start asked for the front
     * camera.
     */
    private boolean startFromFront = false;

    /**
     * Set by the worker thread after a capture and read only in the confirm branch; it stays null
     * if no capture has been decoded.
     */
    private String photoBase64;
    private long captureTime;

    @Override
    public int getLayoutId() {
        return R.layout.activity_take_picture;
    }

    @Override
    public void initView() {
        Bundle bundle = getIntent().getExtras();
        // The key must match the extra written by start.
        startFromFront = bundle.getBoolean("key_start_from_front", false);

        cameraSurface.setStartWithFront(startFromFront);
    }

    @Override
    public void initEvent() {

    }

    /**
     * 拍照
     */
    private void takePicture() {
        // A disabled preview no longer delivers taps, so the surface branch cannot start autofocus
        // during a capture; retry enables it again.
        cameraSurface.setEnabled(false);
        // The callback hands the bytes to a new thread, so bitmap decoding, rotation and encoding
        // run off the UI thread.
        cameraSurface.takePicture((data, camera) -> new Thread(() -> {
            Bitmap bitmap = null;
            if (data != null) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // Stopping the preview keeps the captured frame on screen while the user chooses
                // confirm or retry; retry restarts it.
                camera.stopPreview();
            }
            // When the buffer is null or the bytes do not decode, the thread ends here and the
            // shutter controls stay as they were.
            if (bitmap == null) {
                return;
            }

            // The bitmap is rotated by 90 degrees before encoding; this value and the timestamp
            // are what confirm publishes.
            photoBase64 = ImageUtils.rotateAndEncode(bitmap, 90);
            captureTime = System.currentTimeMillis();
            // Visibility changes must run on the UI thread. This is the exact reverse of the retry
            // branch.
            runOnUiThread(() -> {
                tvConfirm.setVisibility(View.VISIBLE);
                tvRetry.setVisibility(View.VISIBLE);

                cameraTake.setVisibility(View.GONE);
                ivSwitchCameraId.setVisibility(View.GONE);
                tvHint.setVisibility(View.GONE);
            });

        }).start());
    }

    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {
        // The caller of start receives RESULT_CANCELED with an Intent that carries no extras; it is
        // set before super finishes the screen.
        setResult(RESULT_CANCELED, new Intent());
        super.onBackPressed();
        finish();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.camera_surface:
                    cameraSurface.autoFocus();
                    break;
                case R.id.camera_take:
                    takePicture();
                    break;
                case R.id.tv_confirm:
                    Intent intent = new Intent();
                    // Waits 1500 ms on the main thread, then stores the captured value and time in
                    // WeakCache and finishes with RESULT_OK. The caller has to read the image from
                    // the cache, because this Intent carries no extras.
                    new Handler().postDelayed(() -> {
                        WeakCache cache = WeakCache.getInstance();
                        cache.put(WeakCache.KEY_BASE64_DATA, photoBase64);
                        cache.put(WeakCache.KEY_TIMESTAMP, captureTime);

                        setResult(RESULT_OK, intent);
                        finish();
                    }, 1500);
                    break;
                case R.id.tv_retry:
                    // Undoes takePicture: taps work again, the preview restarts and the shutter
                    // controls return.
                    cameraSurface.setEnabled(true);
                    cameraSurface.restartPreview();

                    tvConfirm.setVisibility(View.GONE);
                    tvRetry.setVisibility(View.GONE);

                    tvHint.setVisibility(View.VISIBLE);
                    ivSwitchCameraId.setVisibility(View.VISIBLE);
                    cameraTake.setVisibility(View.VISIBLE);
                    break;
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.iv_switch_camera_id:
                    cameraSurface.switchCamera();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void initData() {
        // A single listener serves all six views; its switch on the view id picks the action.
        cameraSurface.setOnClickListener(clickListener);
        cameraTake.setOnClickListener(clickListener);
        tvConfirm.setOnClickListener(clickListener);
        tvRetry.setOnClickListener(clickListener);
        ivBack.setOnClickListener(clickListener);
        ivSwitchCameraId.setOnClickListener(clickListener);
    }

    /**
     * 以请求码 5 启动拍照界面
     */
    public static void start(Context context, boolean startFromFront) {
        // The context must be an Activity, or the cast throws ClassCastException; that Activity
        // then gets the result with request code 5.
        Intent intent = new Intent(context, TakePictureActivity.class);
        intent.putExtra("key_start_from_front", startFromFront);
        ((Activity) context).startActivityForResult(intent, Constants.REQUEST_CODE_TAKE_PICTURE);
    }

}
