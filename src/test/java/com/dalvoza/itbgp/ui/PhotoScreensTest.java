/*
 * Drives the face capture, picture, ID card and QR screens under Robolectric. A plain host
 * activity calls each screen's static start method, and open() then builds the screen from the
 * recorded intent and fires its preview's surface callbacks. The PhotoCamera shadow answers every
 * shutter press with a 320x240 JPEG made in setUp, and it keeps the opened camera so the QR tests
 * can push NV21 preview frames into it. Confirmed photos are read back from WeakCache's base64
 * entry, which setUp clears. Result codes and extras are read through the shadow activity.
 */
package com.dalvoza.itbgp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.View;

import com.dalvoza.itbgp.R;
import com.dalvoza.itbgp.common.WeakCache;
import com.dalvoza.itbgp.widget.CustomCameraPreview;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Each photo/QR screen started as the bridge starts it, fed a picture or frame through the camera shadow. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhotoScreensTest.PhotoCamera.class)
public class PhotoScreensTest {

    /** ShadowCamera that hands the test's JPEG to takePicture and keeps the opened camera. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * Static, so it holds the last camera any test opened until the next open replaces it;
         * takePicture and scan() both reach the camera through this field.
         */
        static Camera opened;
        /**
         * Set in setUp and passed unchanged to every takePicture, so every shot in a test gets the
         * same bytes.
         */
        static byte[] picture;

        @Implementation
        protected static Camera open(int id) {
            // Delegating to ShadowCamera.open keeps its bookkeeping, which the face tests read
            // through getLastOpenedCameraId.
            opened = ShadowCamera.open(id);
            return opened;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback runs, synchronously on the caller's thread; the shutter and
            // raw callbacks are ignored. The camera passed is the one kept by open, not this
            // shadow's own.
            jpeg.onPictureTaken(picture, opened);
        }
    }

    private Activity host;

    @Before
    public void setUp() {
        // Both facings report a sensor orientation of 90, so each screen must turn the landscape
        // picture a quarter turn; the face tests tell 90 from 270 by which side the red half lands
        // on.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(facing, info);
        }
        // A landscape picture whose top half is red and bottom half blue, to see the rotation.
        Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // Rows 0 to 119 are red and 120 to 239 stay blue. A clockwise quarter turn puts the red
        // half on the right, and a 270 degree turn puts it on the left; the tests probe at a
        // quarter and at three quarters of the width.
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 320; x++) {
                picture.setPixel(x, y, Color.RED);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 95 keeps the colours close to pure after JPEG loss, so isRed's thresholds still
        // separate the halves.
        picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        PhotoCamera.picture = out.toByteArray();
        // Clearing the entry keeps a photo stored by an earlier test from passing as this test's
        // result in shootAndConfirm.
        WeakCache.getInstance().put(WeakCache.KEY_BASE64_DATA, null);
        // Robolectric only records the activities the host starts and does not launch them, which
        // is why open() builds each screen itself.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the screen that the host was asked to start, and gives its preview a surface. */
    private <T extends Activity> T open(Class<T> type, int requestCode) {
        // Each call consumes one queued start request, so every start in a test is followed by
        // exactly one open; a missing request or a wrong request code or class fails here.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, started.intent).setup().get();
        // The whole decor tree is walked, because the preview may sit at any depth in the screen's
        // layout.
        for (View v : allViews(activity.getWindow().getDecorView())) {
            if (v instanceof CustomCameraPreview) {
                // Robolectric's fake holder never creates a surface by itself, so each registered
                // callback is told directly; whatever the preview does in surfaceCreated runs
                // here, before the test continues.
                ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder();
                for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                    callback.surfaceCreated(holder);
                }
            }
        }
        return activity;
    }

    private static java.util.List<View> allViews(View view) {
        // Pre-order: the view itself first, then each child's subtree in index order.
        java.util.List<View> views = new java.util.ArrayList<>(Arrays.asList(view));
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                views.addAll(allViews(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return views;
    }

    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        // Polls for up to 20 seconds, running queued main-looper tasks between 10 ms sleeps, so
        // work that other threads post back to the main thread gets delivered.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Rechecked after the loop, so running out of time fails the test instead of returning
        // silently.
        assertTrue(done.getAsBoolean());
    }

    /** Shutter, wait for the photo, confirm (stored after 1500 ms); returns the image handed back. */
    private Bitmap shootAndConfirm(Activity activity, int take, int confirm) throws InterruptedException {
        // The click reaches takePicture, which the shadow answers at once; the take button going
        // GONE is taken as the sign that the photo arrived.
        activity.findViewById(take).performClick();
        waitUntil(() -> activity.findViewById(take).getVisibility() == View.GONE);
        activity.findViewById(confirm).performClick();
        // Moves the paused looper's clock forward instead of sleeping, so the delayed store runs
        // immediately.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent());
        // The image itself is decoded from the cache entry; the result intent is only checked to
        // be present.
        byte[] jpeg = Base64.decode((String) WeakCache.getInstance().get(WeakCache.KEY_BASE64_DATA), Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private static boolean isRed(int color) {
        // Red above 200 and blue below 60 allows for JPEG and scaling blur. A pure blue pixel (0,
        // 0, 255) fails both tests.
        return Color.red(color) > 200 && Color.blue(color) < 60;
    }

    @Test
    public void faceCaptureFrontCameraConfirmReturnsPhotoTurned270() throws Exception {
        // With true as the third argument the front camera opens, as the assertion two lines below
        // checks.
        FaceCaptureActivity.start(host, View.VISIBLE, true);
        FaceCaptureActivity activity = open(FaceCaptureActivity.class, 1);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());

        Bitmap photo = shootAndConfirm(activity, R.id.camera_take, R.id.tv_confirm);
        // A portrait result shows the picture was turned a quarter; red at a quarter of the width
        // means the top went left, which is the 270 degree turn.
        assertTrue(photo.getHeight() > photo.getWidth());
        assertTrue(isRed(photo.getPixel(photo.getWidth() / 4, photo.getHeight() / 2)));
    }

    @Test
    public void faceCaptureBackCameraWithoutGuideConfirmReturnsPhotoTurned90() throws Exception {
        // With View.GONE and false, the back camera opens and the skip view is hidden, both
        // checked below.
        FaceCaptureActivity.start(host, View.GONE, false);
        FaceCaptureActivity activity = open(FaceCaptureActivity.class, 1);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_skip).getVisibility());

        Bitmap photo = shootAndConfirm(activity, R.id.camera_take, R.id.tv_confirm);
        // Red at three quarters of the width means the top went right, which is the 90 degree
        // turn.
        assertTrue(isRed(photo.getPixel(photo.getWidth() * 3 / 4, photo.getHeight() / 2)));
    }

    @Test
    public void faceCaptureSkipReturns2AndBackReturnsCanceled() {
        FaceCaptureActivity.start(host, View.VISIBLE, true);
        FaceCaptureActivity skipped = open(FaceCaptureActivity.class, 1);
        skipped.findViewById(R.id.tv_skip).performClick();
        assertTrue(skipped.isFinishing());
        // Skipping returns 2, which differs from RESULT_OK (-1) and RESULT_CANCELED (0).
        assertEquals(2, shadowOf(skipped).getResultCode());

        // A second start queues a fresh request, which the next open consumes.
        FaceCaptureActivity.start(host, View.VISIBLE, true);
        FaceCaptureActivity backed = open(FaceCaptureActivity.class, 1);
        backed.findViewById(R.id.iv_back).performClick();
        assertTrue(backed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(backed).getResultCode());
    }

    @Test
    public void takePictureConfirmReturnsPhotoAndKeepsTheSevenNewestCaptureFolders() throws Exception {
        File captures = new File(Environment.getExternalStorageDirectory(), "id_card");
        for (int i = 0; i < 10; i++) {
            // Ten folders named 00-00-00 to 00-00-09 in the year 2000, older than any folder a
            // save creates.
            new File(captures, "2000-01-01 00-00-0" + i).mkdirs();
        }
        TakePictureActivity.start(host, false);
        // The picture screen is started with request code 5.
        TakePictureActivity activity = open(TakePictureActivity.class, 5);
        Bitmap photo = shootAndConfirm(activity, R.id.camera_take, R.id.tv_confirm);
        assertTrue(isRed(photo.getPixel(photo.getWidth() * 3 / 4, photo.getHeight() / 2)));
        // the oldest folders went (the 5th too when the two saves fell in two seconds), the newer stayed
        for (int i = 0; i < 10; i++) {
            // Worked case: 10 old folders plus 1 new one make 11, and keeping seven leaves the new
            // one and folders 04 to 09; with 2 new folders only 05 to 09 stay. So folders 0 to 3
            // must be gone, 5 to 9 must exist, and folder 4 may go either way.
            assertTrue(i == 4 || new File(captures, "2000-01-01 00-00-0" + i).exists() == i > 4);
        }
    }

    @Test
    public void cameraActivityReturnsIdCardCropForFrontAndBack() throws Exception {
        // Types 1 and 2 select the front and back file prefixes checked below.
        for (int type : new int[]{1, 2}) {
            CameraActivity.start(host, type, false);
            CameraActivity activity = open(CameraActivity.class, 1);
            View crop = activity.findViewById(R.id.cropView);
            View preview = activity.findViewById(R.id.customCameraPreview);
            Bitmap photo = shootAndConfirm(activity, R.id.cameraTake, R.id.tv_confirm);
            // the part under the crop frame, scaled from the preview to the 320x240 picture
            assertEquals(crop.getWidth() * 320f / preview.getWidth(), photo.getWidth(), 2);
            // The tolerance is 2 pixels. For example, a crop frame half as wide as the preview
            // should give a photo about 160 pixels wide.
            assertEquals(crop.getHeight() * 240f / preview.getHeight(), photo.getHeight(), 2);
            String prefix = type == 1 ? "front_result_" : "back_result_";
            File[] saved = new File(Environment.getExternalStorageDirectory(), "id_card")
                    .listFiles((dir, name) -> new File(dir, name).list((d, n) -> n.startsWith(prefix)).length > 0);
            assertTrue(saved != null && saved.length > 0);
        }
    }

    /** A 640x480 NV21 preview frame (the shadow's preview size), with a QR code of the text, or blank. */
    private static byte[] frame(String text) throws Exception {
        // NV21 is a full luma plane followed by interleaved chroma at quarter resolution:
        // 640*480*3/2 = 460800 bytes.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 0xFF);
        // Luma 0xFF with chroma 0x80 gives a plain white frame with no colour cast.
        Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 0x80);
        if (text != null) {
            // The 240x240 matrix is the rendered code, quiet zone included.
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            for (int y = 0; y < 240; y++) {
                for (int x = 0; x < 240; x++) {
                    if (qr.get(x, y)) {
                        // Dark modules get luma 0. The offsets centre the square: (640-240)/2 =
                        // 200 columns and (480-240)/2 = 120 rows.
                        nv21[(y + 120) * 640 + x + 200] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    private QrCodeActivity scan(byte[] frame) throws InterruptedException {
        QrCodeActivity.start(host);
        // Once open returns, the frame is pushed into whatever preview callback the screen set on
        // the camera that PhotoCamera.open kept.
        QrCodeActivity activity = open(QrCodeActivity.class, 3);
        ((ShadowCamera) Shadow.extract(PhotoCamera.opened)).invokePreviewCallback(frame);
        return activity;
    }

    @Test
    public void qrCodeFrameWithCodeReturnsType1AndText() throws Exception {
        QrCodeActivity activity = scan(frame("https://example.com/p?id=42"));
        // The decode may finish on another thread, so the test polls until the screen finishes.
        waitUntil(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Type 1 marks a decoded code; the default of 0 would mean the extra is absent.
        assertEquals(1, result.getIntExtra("result_type", 0));
        assertEquals("https://example.com/p?id=42", result.getStringExtra("result_string"));
    }

    @Test
    public void qrCodeFrameWithoutCodeReturnsType2AfterTimeout() throws Exception {
        QrCodeActivity activity = scan(frame(null));
        // A real half-second sleep lets any background decoding end; the following idle shows that
        // a blank frame alone does not close the screen.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!activity.isFinishing());
        // Advancing the clock by SCAN_TIMEOUT_MS triggers the timeout, which closes the screen
        // with RESULT_OK and result_type 2.
        shadowOf(Looper.getMainLooper()).idleFor(QrCodeActivity.SCAN_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("result_type", 0));
    }
}
