/*
 * Robolectric tests for PermissionActivity. Each test builds the activity fresh, clicks a row,
 * answers the screen the activity opened for a result, and then checks the row's tip and button,
 * any toast, and any dialog. comeBack reads the next activity started for a result, grants the
 * given permissions, and delivers RESULT_OK, so the activity re-checks its state as it would on
 * returning from the system. click and comeBack both idle the main looper, so posted UI work is
 * finished before the assertions run. The rows covered are location, steps, overlay window,
 * battery exemption and auto-start.
 */
package com.dalvoza.itbgp.keepLive;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ACTIVITY_RECOGNITION;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalvoza.itbgp.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    /** Started as MainActivity starts it. */
    private PermissionActivity start() {
        // setup() takes the activity through create, start and resume, so the view fields the
        // tests read directly are already bound.
        return Robolectric.buildActivity(PermissionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PermissionActivity.class)).setup().get();
    }

    private static void click(View view) {
        // Idling after the click runs any work the click posted, such as starting the request or
        // showing a dialog.
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The screen Android opened for the request; the user comes back from it. */
    private static Intent comeBack(Activity activity, String... grant) {
        // The intent is read directly, so this throws if the click started nothing for a result.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Permissions are granted before the result is delivered, so the activity sees the new
        // state when it re-checks; an empty grant list stands for a refusal.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(grant);
        // The result is always RESULT_OK with no data, so what the activity shows depends only on
        // the granted state.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
        return request;
    }

    /**
     * A granted row shows its tip and hides its button, and a refused row does the reverse; with
     * granted false, for example, the tip must not be VISIBLE and the button must not be GONE.
     */
    private static void assertShows(TextView tip, TextView button, boolean granted) {
        assertEquals(granted, tip.getVisibility() == View.VISIBLE);
        assertEquals(granted, button.getVisibility() == View.GONE);
    }

    /** ToastUtils shows its text in its own view */
    private static String toast() {
        // Throws if no toast has been shown, because the latest toast's view is used directly.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    @Test
    public void eachRowRequestsItsPermissionAndShowsItsState() {
        PermissionActivity a = start();
        // All three rows start out refused.
        assertShows(a.tvLocationSettingTip, a.tvLocationSetting, false);
        assertShows(a.tvStepSettingTip, a.tvStepSetting, false);
        assertShows(a.tvWindowSettingTip, a.tvWindowSetting, false);

        click(a.tvLocationSetting);
        Intent request = comeBack(a, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION);
        // The permission request carries the names under EXTRA_REQUEST_PERMISSIONS_NAMES; the
        // location row asks for coarse, fine and background location in one request.
        assertArrayEquals(new String[]{ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION},
                request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        assertShows(a.tvLocationSettingTip, a.tvLocationSetting, true);

        // refused, Android may ask again: the row stays, a toast tells
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(ACTIVITY_RECOGNITION, true);
        click(a.tvStepSetting);
        assertArrayEquals(new String[]{ACTIVITY_RECOGNITION},
                comeBack(a).getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        assertShows(a.tvStepSettingTip, a.tvStepSetting, false);
        // With the rationale flag set and nothing granted, the activity shows
        // permission_denied_forever_tip as a toast, and no dialog.
        assertEquals(text(R.string.permission_denied_forever_tip), toast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        click(a.tvWindowSetting);
        // The overlay row goes through ACTION_MANAGE_OVERLAY_PERMISSION rather than a runtime
        // request, so overlay drawing is allowed on the shadow before coming back.
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, comeBack(a).getAction());
        assertShows(a.tvWindowSettingTip, a.tvWindowSetting, true);
    }

    @Test
    public void onlyBackgroundLocationRefusedKeepsTheRowAndAsksForAlways() {
        PermissionActivity a = start();
        // Only background location has the rationale flag, and only coarse and fine are granted on
        // return, so the row stays refused and the toast asks for background location.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_BACKGROUND_LOCATION, true);
        click(a.tvLocationSetting);
        comeBack(a, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        assertShows(a.tvLocationSettingTip, a.tvLocationSetting, false);
        assertEquals(text(R.string.permission_background_location), toast());
    }

    @Test
    public void denialWithNeverAskShowsRationaleAndAllowAsksAgain() {
        PermissionActivity a = start();
        click(a.tvLocationSetting);
        comeBack(a); // refused with "don't ask again": Android shows no rationale

        // With no rationale flag and nothing granted, the activity shows a dialog titled
        // permission_tip, whose message formats permission_message with the precise-location
        // label.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.permission_tip), shadowOf(dialog).getTitle().toString());
        assertEquals(a.getString(R.string.permission_message, text(R.string.permission_label_location_precise)),
                shadowOf(dialog).getMessage().toString());
        // The positive button closes the dialog and opens the app's details settings page, which
        // the next comeBack answers.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // back from the app's settings page still refused: the rationale comes again
        Intent settings = comeBack(a);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page is opened for the app's own package through a package: URI.
        assertEquals("package:com.dalvoza.itbgp", settings.getDataString());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // Coming back still refused shows a new dialog instance, not the one already dismissed.
        assertTrue(again != dialog && again.isShowing());

        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // After the second dialog's positive button, all three permissions are granted on return,
        // so the row turns granted.
        comeBack(a, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION);
        assertShows(a.tvLocationSettingTip, a.tvLocationSetting, true);
    }

    @Test
    public void autoStartRowOpensGuideThatStepsThroughPagesAndCloses() {
        PermissionActivity a = start();
        click(a.findViewById(R.id.tv_service_setting));
        // The guide is a DialogFragment added under the tag "permission", and it is gone again
        // once the last page has been passed.
        DialogFragment guide = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("permission");
        View root = guide.requireView();
        TextView text = root.findViewById(R.id.tv_guide_text);
        TextView next = root.findViewById(R.id.btn_next);

        String[] texts = a.getResources().getStringArray(R.array.guide_texts_default);
        // There are four guide pages, each pairing one text with one of the four images below.
        assertEquals(4, texts.length);
        View image = root.findViewById(R.id.iv_guide_img);
        int[] images = {R.mipmap.guide_default_1, R.mipmap.guide_default_2, R.mipmap.guide_default_3, R.mipmap.guide_default_4};
        for (int page = 0; page < texts.length; page++) {
            // Polls up to 200 times with 20 ms sleeps, about 4 s, until the image has a
            // background.
            for (int i = 0; i < 200 && image.getBackground() == null; i++) { // Glide loads off the main thread
                shadowOf(getMainLooper()).idle();
                try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
            }
            Bitmap shown = ((BitmapDrawable) image.getBackground()).getBitmap();
            // The background is cleared, so the next page's poll waits for that page's image
            // instead of seeing this one.
            image.setBackground(null);
            // One pixel of the page's source image, at (20, 12), only has to appear somewhere in
            // the shown bitmap, not at the same position.
            int colour = BitmapFactory.decodeResource(a.getResources(), images[page]).getPixel(20, 12);
            int[] pixels = new int[shown.getWidth() * shown.getHeight()];
            shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
            assertTrue(Arrays.stream(pixels).anyMatch(p -> p == colour)); // this page's image
            assertEquals(texts[page], text.getText().toString());
            // The last page's button has its own text; clicking it closes the guide and shows the
            // toast checked below.
            assertEquals(page == texts.length - 1 ? "快捷设置" : "下一步", next.getText().toString());
            click(next);
        }
        assertEquals("暂不支持快速跳转设置！", toast());
        assertNull(a.getSupportFragmentManager().findFragmentByTag("permission"));
    }

    @Test
    public void batteryRowAsksForTheExemption() {
        PermissionActivity a = start();
        assertShows(a.tvBatterySettingTip, a.tvBatterySetting, false);
        click(a.tvBatterySetting);
        // The exemption is set on the PowerManager shadow before coming back, so the activity's
        // check on return finds it.
        shadowOf((PowerManager) a.getSystemService(Activity.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(a.getPackageName(), true);
        Intent request = comeBack(a);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:com.dalvoza.itbgp", request.getDataString());
        assertShows(a.tvBatterySettingTip, a.tvBatterySetting, true);
    }

    @Test
    public void autoStartRowWithNoVendorScreenFallsBackToTheManualGuide() {
        PermissionActivity a = start();
        // Clicking the auto-start row shows a permission_auto dialog, and its positive button
        // leads to a permission_guide dialog without starting any activity.
        click(a.findViewById(R.id.ll_auto));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.permission_auto), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.permission_guide), shadowOf(guide).getMessage().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
