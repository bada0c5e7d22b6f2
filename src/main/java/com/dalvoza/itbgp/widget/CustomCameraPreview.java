/*
 * Shows a live camera preview on a SurfaceView and gives capture, focus, single-frame and
 * camera-switch controls over the one open Camera. The surface lifecycle drives the camera:
 * surfaceCreated opens the camera whose facing matches currentCameraId, and surfaceDestroyed
 * releases it. Every control method does nothing while camera is null. switchCamera flips the
 * facing, then releases and reopens. setStartWithFront only changes which facing the next open
 * looks for. Frame delivery is one-shot: the stored callback is armed again after each open and
 * whenever requestPreviewFrame is called.
 */
package com.dalvoza.itbgp.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

/**
 * Camera preview on a SurfaceView (android.hardware.Camera): opens the camera facing the chosen
 * side when the surface is created and releases it when the surface goes away.
 * getCurrentCameraId returns that facing (CameraInfo.CAMERA_FACING_BACK or _FRONT).
 */
public class CustomCameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;
    /**
     * Holds a CameraInfo facing constant, not a camera index; openCamera searches the camera ids
     * for one with this facing.
     */
    private int currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private Camera.PreviewCallback previewCallback;

    public CustomCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers for the surface callbacks, which open and release the camera.
        getHolder().addCallback(this);
    }

    public void setStartWithFront(boolean startWithFront) {
        currentCameraId = startWithFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public int getCurrentCameraId() {
        return currentCameraId;
    }

    /**
     * The callback gets one preview frame (NV21) each time requestPreviewFrame is called.
     */
    public void setPreviewCallback(Camera.PreviewCallback callback) {
        previewCallback = callback;
        // Arms the first frame at once if the camera is already open; otherwise openCamera arms it
        // after starting the preview.
        requestPreviewFrame();
    }

    public void requestPreviewFrame() {
        if (camera != null && previewCallback != null) {
            // One-shot: the callback is cleared after one frame, so a caller that wants frames
            // continuously calls requestPreviewFrame again after each frame.
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    public void takePicture(Camera.PictureCallback callback) {
        if (camera != null) {
            // Only the JPEG callback is passed. The preview stops after a picture, and
            // restartPreview resumes it.
            camera.takePicture(null, null, callback);
        }
    }

    public void restartPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public void autoFocus() {
        if (camera != null) {
            try {
                // autoFocus can throw a RuntimeException, for example before the preview has
                // started; the error is logged and ignored.
                camera.autoFocus(null);
            } catch (RuntimeException e) {
                Log.e("CustomCameraPreview", "autoFocus failed", e);
            }
        }
    }

    public void switchCamera() {
        currentCameraId = currentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The old camera must be released before the other one can be opened.
        releaseCamera();
        openCamera();
    }

    private void openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Opens only the first id with the matching facing. If no id matches, camera stays null.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing != currentCameraId) {
                continue;
            }
            try {
                camera = Camera.open(id);
                camera.setDisplayOrientation(displayOrientation(info));
                camera.setPreviewDisplay(getHolder());
                camera.startPreview();
                requestPreviewFrame();
            } catch (IOException | RuntimeException e) {
                Log.e("CustomCameraPreview", "camera " + id + " failed to open", e);
                // A failed open leaves camera null rather than half set up. The return after it
                // ends the search, so another camera with the same facing is not tried.
                releaseCamera();
            }
            return;
        }
    }

    private int displayOrientation(Camera.CameraInfo info) {
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // Turns the display rotation constant into degrees.
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's preview is mirrored, so the angles are added and the sum negated.
            // For example, sensor 270 with display 90 gives (360 - 0) % 360 = 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera example: sensor 90 with display 270 gives (90 - 270 + 360) % 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }

    private void releaseCamera() {
        if (camera != null) {
            // Clears any frame callback before stopping, so no frame is delivered to a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }
}
