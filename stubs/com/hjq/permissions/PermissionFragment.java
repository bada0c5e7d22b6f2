/*
 * Stand-in for XXPermissions' request fragment, which IPermissionInterceptor's default launch adds.
 * A headless framework Fragment asks Android for the runtime permissions, then opens each special
 * permission's system page, checks again and reports to the interceptor: denied (do-not-ask-again
 * when Android will not show the rationale again) and granted.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/** Asks for the permissions, or with a page callback opens the app's settings page. */
public final class PermissionFragment extends Fragment {
    private IPermissionInterceptor interceptor;
    private OnPermissionCallback callback;
    private OnPermissionPageCallback pageCallback;
    private List<String> permissions;
    private final List<String> specials = new ArrayList<>();

    static void start(Activity activity, PermissionFragment fragment) {
        activity.getFragmentManager().beginTransaction().add(fragment, "hjq.permissions").commitAllowingStateLoss();
    }

    public PermissionFragment() {
    }

    PermissionFragment(IPermissionInterceptor interceptor, OnPermissionCallback callback, List<String> permissions, OnPermissionPageCallback pageCallback) {
        this.interceptor = interceptor;
        this.callback = callback;
        this.permissions = permissions;
        this.pageCallback = pageCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (permissions == null) { // re-created by the system without its request
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return;
        }
        String pkg = "package:" + getActivity().getPackageName();
        if (pageCallback != null) {
            startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(pkg)), 1);
            return;
        }
        List<String> runtime = new ArrayList<>();
        for (String name : XXPermissions.getDenied(getActivity(), permissions)) {
            if (XXPermissions.BATTERY.equals(name) || XXPermissions.OVERLAY.equals(name)) specials.add(name);
            else runtime.add(name);
        }
        if (runtime.isEmpty()) next();
        else requestPermissions(runtime.toArray(new String[0]), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
        next();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        next();
    }

    private void next() {
        Activity activity = getActivity();
        if (!specials.isEmpty()) {
            String action = XXPermissions.BATTERY.equals(specials.remove(0))
                    ? Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS : Settings.ACTION_MANAGE_OVERLAY_PERMISSION;
            startActivityForResult(new Intent(action, Uri.parse("package:" + activity.getPackageName())), 1);
            return;
        }
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        List<String> denied = XXPermissions.getDenied(activity, permissions);
        if (pageCallback != null) {
            if (denied.isEmpty()) pageCallback.onGranted();
            else pageCallback.onDenied();
            return;
        }
        List<String> granted = new ArrayList<>(permissions);
        granted.removeAll(denied);
        if (denied.isEmpty()) {
            interceptor.grantedPermissions(activity, permissions, granted, true, callback);
            return;
        }
        boolean doNotAskAgain = false;
        for (String name : denied) {
            doNotAskAgain |= !XXPermissions.BATTERY.equals(name) && !XXPermissions.OVERLAY.equals(name) && !activity.shouldShowRequestPermissionRationale(name);
        }
        interceptor.deniedPermissions(activity, permissions, denied, doNotAskAgain, callback);
        if (!granted.isEmpty()) interceptor.grantedPermissions(activity, permissions, granted, false, callback);
    }
}
