/*
 * Permission interceptor for the XXPermissions library that passes grant and denial results to the
 * caller's callback and then explains denials to the user. A permanent denial opens an AlertDialog
 * whose message names the denied permissions by localized group label. Its button hands off to
 * RationaleDialogListener, which opens the system permission page, and PermissionResultCallback
 * reopens this dialog while permissions remain denied. Other denials only show a toast, and
 * showRationale decides whether the dialog can be dismissed.
 */
package com.dalvoza.itbgp.keepLive.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ToastUtils;
import com.hjq.permissions.IPermissionInterceptor;
import com.hjq.permissions.OnPermissionCallback;
import com.dalvoza.itbgp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 概括：权限帮助类
 *          1. 全局配置了一些弹窗AlertDialog
 */
public final class PermissionHelper implements IPermissionInterceptor {
    /**
     * Passed to setCancelable: when false, back and outside touches cannot dismiss the rationale
     * dialog, leaving its single allow button as the way out.
     */
    private boolean showRationale = true;

    /**
     * Keeps showRationale true, so the dialog stays cancelable.
     */
    public PermissionHelper() {
    }

    /**
     * Pass false to make the rationale dialog non-cancelable.
     */
    public PermissionHelper(boolean showRationale) {
        this.showRationale = showRationale;
    }

    @Override
    public void launchPermissionRequest(Activity activity, OnPermissionCallback callback, List<String> permissions) {
        // No custom launch behaviour; the interface's default request flow runs.
        IPermissionInterceptor.super.launchPermissionRequest(activity, callback, permissions);
    }

    /**
     * The caller's onDenied always runs first, then the user gets either the rationale dialog or a
     * toast, so callers see the result even when a dialog follows.
     */
    @Override
    public void deniedPermissions(Activity activity, List<String> all, List<String> denied, boolean doNotAskAgain, OnPermissionCallback callback) {
        if (callback != null) {
            callback.onDenied(denied, doNotAskAgain);
        }

        // doNotAskAgain is checked before the background-location case, so a permanent denial of
        // background location alone still gets the dialog, not that toast.
        if (doNotAskAgain) {
            // When doNotAskAgain is true, the rationale dialog is shown and offers a retry.
            this.showRationaleDialog(activity, all, denied, callback);
        } else if (denied.size() == 1 &&
                "android.permission.ACCESS_BACKGROUND_LOCATION".equals(denied.get(0))) {
            // 仅后台定位被拒绝
            ToastUtils.showShort(R.string.permission_background_location);
        } else {
            // Any other temporary denial shows the generic tip, including background location
            // denied together with other permissions.
            ToastUtils.showShort(R.string.permission_denied_forever_tip);
        }

    }

    @Override
    public void grantedPermissions(Activity activity, List<String> all, List<String> granted, boolean allGranted, OnPermissionCallback callback) {
        // Grants are forwarded unchanged; no dialog or toast is shown.
        if (callback != null) {
            callback.onGranted(granted, allGranted);
        }
    }

    /**
     * Turns permission names into the group labels for the dialog message, one label per group in
     * first-seen order, with duplicates dropped by the contains checks. Unlisted names, and some
     * listed names below a given API level, add nothing, so the result can be empty. For example,
     * READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE and CAMERA give two labels: storage, then
     * camera.
     */
    @NonNull
    private List<String> toPermissionLabels(Context context, List<String> permissions) {
        List<String> labels = new ArrayList<>();

        for (String permission : permissions) {
            String label;
            switch (permission) {
                case "android.permission.READ_EXTERNAL_STORAGE":
                case "android.permission.WRITE_EXTERNAL_STORAGE":
                    label = context.getString(R.string.permission_label_storage);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    // Every case ends in continue, which moves on to the next permission just as
                    // break would, since nothing follows the switch.
                    continue;
                case "android.permission.CAMERA":
                    label = context.getString(R.string.permission_label_camera);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    continue;
                case "android.permission.RECORD_AUDIO":
                    label = context.getString(R.string.permission_label_microphone);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    continue;
                case "android.permission.ACCESS_FINE_LOCATION":
                case "android.permission.ACCESS_COARSE_LOCATION":
                case "android.permission.ACCESS_BACKGROUND_LOCATION":
                    // The choice looks at the whole input list, not the current name: any fine or
                    // coarse request gives the precise label to all three location names. So FINE
                    // plus BACKGROUND yields one precise label, while BACKGROUND alone yields the
                    // background label.
                    if (permissions.contains("android.permission.ACCESS_FINE_LOCATION") ||
                            permissions.contains("android.permission.ACCESS_COARSE_LOCATION")) {
                        label = context.getString(R.string.permission_label_location_precise);
                    } else {
                        label = context.getString(R.string.permission_label_location_background);
                    }

                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    continue;
                case "android.permission.READ_PHONE_STATE":
                case "android.permission.CALL_PHONE":
                case "com.android.voicemail.permission.ADD_VOICEMAIL":
                case "android.permission.USE_SIP":
                case "android.permission.READ_PHONE_NUMBERS":
                case "android.permission.ANSWER_PHONE_CALLS":
                    label = context.getString(R.string.permission_label_phone);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    continue;
                case "android.permission.READ_CONTACTS":
                case "android.permission.WRITE_CONTACTS":
                case "android.permission.GET_ACCOUNTS":
                    label = context.getString(R.string.permission_label_contacts);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    continue;
                case "android.permission.READ_CALENDAR":
                case "android.permission.WRITE_CALENDAR":
                    label = context.getString(R.string.permission_label_calendar);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    continue;
                case "android.permission.READ_CALL_LOG":
                case "android.permission.WRITE_CALL_LOG":
                case "android.permission.PROCESS_OUTGOING_CALLS":
                    // From API 29 the call-log names get their own label; below it they share the
                    // phone label and merge with the phone group in the result.
                    int labelRes = Build.VERSION.SDK_INT >= 29 ? R.string.permission_label_call_log_legacy : R.string.permission_label_phone;
                    label = context.getString(labelRes);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    continue;
                case "android.permission.BODY_SENSORS":
                    label = context.getString(R.string.permission_label_sensors);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    continue;
                case "android.permission.ACTIVITY_RECOGNITION":
                    label = context.getString(R.string.permission_label_activity_recognition);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    continue;
                case "android.permission.SYSTEM_ALERT_WINDOW":
                    label = context.getString(R.string.permission_label_overlay);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    continue;
                case "android.permission.REQUEST_INSTALL_PACKAGES":
                    label = context.getString(R.string.permission_label_install_unknown_apps);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    continue;
                case "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE":
                    label = context.getString(R.string.permission_label_notification);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    continue;
                // Shares the notification listener's label, so requesting both gives a single
                // notification entry.
                case "android.permission.NOTIFICATION_SERVICE":
                    label = context.getString(R.string.permission_label_notification);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    continue;
                case "android.permission.SEND_SMS":
                case "android.permission.RECEIVE_SMS":
                case "android.permission.READ_SMS":
                case "android.permission.RECEIVE_WAP_PUSH":
                case "android.permission.RECEIVE_MMS":
                    label = context.getString(R.string.permission_label_sms);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    continue;
                case "android.permission.MANAGE_EXTERNAL_STORAGE":
                    // Below API 30 this name adds no label.
                    if (Build.VERSION.SDK_INT >= 30) {
                        label = context.getString(R.string.permission_label_all_files);
                        if (!labels.contains(label)) {
                            labels.add(label);
                        }
                    }
                    continue;
                case "android.permission.WRITE_SETTINGS":
                    label = context.getString(R.string.permission_label_write_settings);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    continue;
                case "android.permission.PACKAGE_USAGE_STATS":
                    label = context.getString(R.string.permission_label_tip);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    continue;
                case "android.permission.BLUETOOTH_SCAN":
                case "android.permission.BLUETOOTH_CONNECT":
                case "android.permission.BLUETOOTH_ADVERTISE":
                    // The Bluetooth names add a label only from API 31; on older devices they
                    // contribute nothing.
                    if (Build.VERSION.SDK_INT >= 31) {
                        label = context.getString(R.string.permission_label_blue);
                        if (!labels.contains(label)) {
                            labels.add(label);
                        }
                    }

                    continue;
                case "android.permission.SCHEDULE_EXACT_ALARM":
                    label = context.getString(R.string.permission_label_exact_alarm);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    continue;
                case "android.permission.ACCESS_NOTIFICATION_POLICY":
                    label = context.getString(R.string.permission_label_notification_policy);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    continue;
                case "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS":
                    label = context.getString(R.string.permission_label_ignore_battery_optimization);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    continue;
                // Unrecognized names are skipped.
                default:
                    continue;
            }
        }

        return labels;
    }

    /**
     * The dialog is shown only while the activity is alive; isDestroyed exists only from API 17.
     * The deniedPermissions argument is used both for the message and as the list to request again.
     */
    final void showRationaleDialog(Activity activity, List<String> allPermissions, List<String> deniedPermissions, OnPermissionCallback callback) {
        // Needs a live activity; if it is finishing or destroyed, no dialog appears, though the
        // callback has already had onDenied. The allow button passes the denied list on as the
        // permissions to request again, and allPermissions on for the later recheck.
        if (activity != null && !activity.isFinishing()) {
            if (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed()) {
                (new AlertDialog.Builder(activity)).setTitle(R.string.permission_tip).setCancelable(this.showRationale).setMessage(this.buildRationaleMessage(activity, deniedPermissions)).setPositiveButton(R.string.permission_button_allow, new RationaleDialogListener(this, activity, deniedPermissions, callback, allPermissions)).show();
            }
        }
    }

    private String buildRationaleMessage(Context context, List<String> permissions) {
        // A null or empty list, or one whose names all map to no label, falls back to the
        // unknown-permission tip instead of a message with an empty label list.
        if (permissions != null && !permissions.isEmpty()) {
            // Empty labels here means none of the names were recognized for this API level.
            List<String> labels = this.toPermissionLabels(context, permissions);
            if (labels.isEmpty()) {
                return context.getString(R.string.permission_unknown_tip);
            } else {
                // permission_message receives the joined labels as its single format argument.
                return context.getString(R.string.permission_message, joinLabels(labels));
            }
        } else {
            return context.getString(R.string.permission_unknown_tip);
        }
    }

    /**
     * Joins labels with the ideographic comma, with no separator before the first: A, B and C
     * become "A、B、C", and null or empty gives an empty string. buildRationaleMessage only calls it
     * with a non-empty list.
     */
    private String joinLabels(List<String> labels) {
        if (labels != null && !labels.isEmpty()) {
            StringBuilder builder = new StringBuilder();

            for (String label : labels) {
                if (builder.length() == 0) {
                    builder.append(label);
                } else {
                    builder.append("、");
                    builder.append(label);
                }
            }

            return builder.toString();
        } else {
            return "";
        }
    }
}
