/*
 * Drives an ID-card capture screen. initView reads the card type and front-camera flag from the
 * extras and picks the matching frame image and hint. takePhoto freezes the preview, measures
 * where the frame sits inside it, and hands the picture to a new thread that decodes, crops and
 * compresses it before swapping the shutter button for the confirm and retry row. Retry re-enables
 * and restarts the preview, and confirm stores photoBase64 and captureTime in WeakCache and
 * finishes.
 */
package com.dalvoza.itbgp.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;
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

/**
 * Photographs the front (type 1) or back (type 2) of an ID card, crops the picture to the frame
 * shown over the preview, and returns it like FaceCaptureActivity: WeakCache KEY_BASE64_DATA and
 * KEY_TIMESTAMP, RESULT_OK on confirm, RESULT_CANCELED on close or back; request code 1.
 */
public class CameraActivity extends BaseActivity {

    /**
     * Filled in by ButterKnife from the views of activity_camera with these ids.
     */
    @BindView(R.id.customCameraPreview)
    CustomCameraPreview customCameraPreview;
    @BindView(R.id.cropView)
    ImageView cropView;
    @BindView(R.id.container_view)
    LinearLayout containerView;
    @BindView(R.id.cameraClose)
    ImageView cameraClose;
    @BindView(R.id.cameraTake)
    ImageView cameraTake;
    @BindView(R.id.option_view)
    LinearLayout optionView;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.tv_retry)
    TextView tvRetry;
    @BindView(R.id.tv_hint)
    TextView tvHint;
    @BindView(R.id.flCover)
    FrameLayout flCover;
    @BindView(R.id.v_cover)
    View vCover;
    @BindView(R.id.v_middle_center)
    View vMiddleCenter;

    /**
     * Either Constants.TYPE_ID_CARD_FRONT or another value; it picks the frame image, the hint and
     * the file prefix passed to cropAndCompress.
     */
    private int type;
    /**
     * Set on the capture thread together with captureTime; the confirm row is only made visible
     * after both are set.
     */
    private String photoBase64;
    private long captureTime;

    /**
     * startFromFront selects the front camera; the result returns to the caller with
     * Constants.REQUEST_CODE_CAMERA.
     */
    public static void start(Activity activity, int type, boolean startFromFront) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("key_type", type);
        intent.putExtra("key_start_from_front", startFromFront);
        activity.startActivityForResult(intent, Constants.REQUEST_CODE_CAMERA);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera;
    }

    @Override
    public void initView() {
        // A missing extra falls back to the front type; any value other than TYPE_ID_CARD_FRONT
        // shows the back frame and hint.
        type = getIntent().getIntExtra("key_type", Constants.TYPE_ID_CARD_FRONT);
        customCameraPreview.setStartWithFront(getIntent().getBooleanExtra("key_start_from_front", false));
        boolean front = type == Constants.TYPE_ID_CARD_FRONT;
        cropView.setImageResource(front ? R.drawable.camera_id_card_front : R.drawable.camera_id_card_back);
        tvHint.setText(front ? R.string.camera_hint_id_card_front : R.string.camera_hint_id_card_back);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        // Close goes through onBackPressed, so it reports RESULT_CANCELED the same way as system
        // back.
        customCameraPreview.setOnClickListener(v -> customCameraPreview.autoFocus());
        cameraTake.setOnClickListener(v -> takePhoto());
        cameraClose.setOnClickListener(v -> onBackPressed());
        // Undoes what a capture left behind: the preview takes taps again, the stopped preview
        // restarts, and the shutter button replaces the option row.
        tvRetry.setOnClickListener(v -> {
            customCameraPreview.setEnabled(true);
            customCameraPreview.restartPreview();
            optionView.setVisibility(View.GONE);
            cameraTake.setVisibility(View.VISIBLE);
        });
        // The result intent carries no extras; the picture and its time travel through WeakCache
        // instead.
        tvConfirm.setOnClickListener(v -> {
            WeakCache.getInstance().put(WeakCache.KEY_BASE64_DATA, photoBase64);
            WeakCache.getInstance().put(WeakCache.KEY_TIMESTAMP, captureTime);
            setResult(RESULT_OK, new Intent());
            finish();
        });
    }

    /**
     * The crop frame's place on the preview, scaled to the picture, is the part that is kept.
     */
    private void takePhoto() {
        // A disabled preview fires no click, so tapping it does not refocus while the shot is
        // taken and reviewed.
        customCameraPreview.setEnabled(false);
        // Positions are read now, on the UI thread, from the layout the user framed; the callback
        // only uses the copied numbers.
        int[] preview = new int[2];
        int[] crop = new int[2];
        customCameraPreview.getLocationInWindow(preview);
        cropView.getLocationInWindow(crop);
        int previewWidth = customCameraPreview.getWidth();
        int previewHeight = customCameraPreview.getHeight();
        // Both positions are window coordinates, so the difference is the frame's offset inside
        // the preview, e.g. preview at (0,200) and frame at (60,500) gives left 60, top 300.
        int left = crop[0] - preview[0];
        int top = crop[1] - preview[1];
        int right = left + cropView.getWidth();
        int bottom = top + cropView.getHeight();
        // Decoding and cropping run on a new thread; a null or undecodable picture returns early
        // and the confirm row never appears.
        customCameraPreview.takePicture((data, camera) -> new Thread(() -> {
            Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                return;
            }
            // Keeps the preview frozen on the shot while the user decides; retry restarts it.
            camera.stopPreview();
            // Width and height scale separately from view pixels to picture pixels: a 1080-wide
            // preview and a 3240-wide picture give sx 3, so left 60 becomes 180.
            float sx = bitmap.getWidth() / (float) previewWidth;
            float sy = bitmap.getHeight() / (float) previewHeight;
            photoBase64 = ImageUtils.cropAndCompress(bitmap, (int) (left * sx), (int) (top * sy),
                    (int) (right * sx), (int) (bottom * sy), 80,
                    type == Constants.TYPE_ID_CARD_FRONT ? "front_" : "back_");
            captureTime = System.currentTimeMillis();
            // The button swap must run on the UI thread, not the capture thread.
            runOnUiThread(() -> {
                cameraTake.setVisibility(View.GONE);
                optionView.setVisibility(View.VISIBLE);
            });
        }).start());
    }

    /**
     * The result is set before super finishes the activity, so it is the one delivered.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        super.onBackPressed();
    }
}
