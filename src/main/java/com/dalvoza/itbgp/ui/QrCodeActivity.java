/*
 * Connects a camera preview to a decode loop. initData installs the frame callback and arms a
 * timeout, each frame is decoded on one background thread, and a miss asks the preview for another
 * frame while a hit ends the screen. finishWith reports both success and timeout and does nothing
 * once the activity is finishing. onDestroy cancels the timeout and stops the decoder.
 */
package com.dalvoza.itbgp.ui;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.dalvoza.itbgp.R;
import com.dalvoza.itbgp.base.BaseActivity;
import com.dalvoza.itbgp.base.Constants;
import com.dalvoza.itbgp.widget.CustomCameraPreview;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scans the camera preview frames (NV21) with zxing core, one frame at a time. Returns RESULT_OK
 * with the extras result_type (1 decoded, 2 nothing decoded within SCAN_TIMEOUT_MS) and
 * result_string; back gives RESULT_CANCELED. Request code 3.
 */
public class QrCodeActivity extends BaseActivity {

    /**
     * Keys of the result extras; result_string is empty on timeout.
     */
    public static final String RESULT_TYPE = "result_type";
    public static final String RESULT_STRING = "result_string";
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;
    /**
     * With no decode after this many milliseconds the screen closes with RESULT_FAILED.
     */
    static final long SCAN_TIMEOUT_MS = 30_000L;

    private CustomCameraPreview preview;
    /**
     * Used only inside decode, which runs on the decoder thread.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * A single thread, so frames decode in order and the reader is never used from two threads at
     * once.
     */
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted to the main looper, so the timeout result is set on the UI thread.
     */
    private final Runnable timeout = () -> finishWith(RESULT_FAILED, "");

    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, QrCodeActivity.class), Constants.REQUEST_CODE_QR_CODE_SCAN);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qr_code;
    }

    @Override
    public void initView() {
        preview = findViewById(R.id.camera_surface);
    }

    @Override
    public void initData() {
        // Each frame comes in through onFrame; a miss requests the next one with
        // requestPreviewFrame.
        preview.setPreviewCallback(this::onFrame);
        handler.postDelayed(timeout, SCAN_TIMEOUT_MS);
    }

    @Override
    public void initEvent() {
        preview.setOnClickListener(v -> preview.autoFocus());
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
    }

    private void onFrame(byte[] data, Camera camera) {
        // The preview size is read here, in the camera callback, so the decoder thread only gets
        // plain numbers and the frame bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        decoder.execute(() -> {
            String text = decode(data, size.width, size.height);
            // Results return to the UI thread; only a miss requests another frame, so at most one
            // frame is in flight at a time.
            runOnUiThread(() -> {
                if (text != null) {
                    finishWith(RESULT_SUCCESS, text);
                } else {
                    preview.requestPreviewFrame();
                }
            });
        });
    }

    private String decode(byte[] data, int width, int height) {
        try {
            // The whole frame is the luminance area: crop from (0,0) at full width and height, not
            // mirrored. For NV21 the first width*height bytes are the Y plane that zxing reads.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        } finally {
            // Runs on hit and miss alike, so no reader state carries over to the next frame.
            reader.reset();
        }
    }

    private void finishWith(int type, String text) {
        // A late timeout or decode result after finishing is ignored, so the first result wins.
        if (isFinishing()) {
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(RESULT_TYPE, type).putExtra(RESULT_STRING, text));
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The timeout cannot fire after the screen is gone; shutdownNow interrupts a decode in
        // progress and drops any queued frame.
        handler.removeCallbacks(timeout);
        decoder.shutdownNow();
        super.onDestroy();
    }
}
