/*
 * Stand-in for XXPermissions' default request launch (the body of IPermissionInterceptor's default
 * method, under the obfuscated name b_2). A headless framework Fragment asks Android for the runtime
 * permissions, then opens each special permission's system page, checks again and reports to the
 * interceptor: denied (never-ask when Android will not show the rationale again) and granted.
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

public final class b_2 {
    private b_2() {
    }

    public static void a(c_2 interceptor, Activity activity, e_2 callback, List<String> permissions) {
        start(activity, new Request(interceptor, callback, permissions, null));
    }

    static void start(Activity activity, Request request) {
        activity.getFragmentManager().beginTransaction().add(request, "hjq.permissions").commitAllowingStateLoss();
    }

    /** Asks for the permissions, or with a page callback opens the app's settings page. */
    public static final class Request extends Fragment {
        private c_2 interceptor;
        private e_2 callback;
        private f pageCallback;
        private List<String> permissions;
        private final List<String> specials = new ArrayList<>();

        public Request() {
        }

        Request(c_2 interceptor, e_2 callback, List<String> permissions, f pageCallback) {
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
            for (String name : l.a(getActivity(), permissions)) {
                if (l.BATTERY.equals(name) || l.OVERLAY.equals(name)) specials.add(name);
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
                String action = l.BATTERY.equals(specials.remove(0))
                        ? Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS : Settings.ACTION_MANAGE_OVERLAY_PERMISSION;
                startActivityForResult(new Intent(action, Uri.parse("package:" + activity.getPackageName())), 1);
                return;
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            List<String> denied = l.a(activity, permissions);
            if (pageCallback != null) {
                if (denied.isEmpty()) pageCallback.a();
                else pageCallback.b();
                return;
            }
            List<String> granted = new ArrayList<>(permissions);
            granted.removeAll(denied);
            if (denied.isEmpty()) {
                interceptor.b(activity, permissions, granted, true, callback);
                return;
            }
            boolean never = false;
            for (String name : denied) {
                never |= !l.BATTERY.equals(name) && !l.OVERLAY.equals(name) && !activity.shouldShowRequestPermissionRationale(name);
            }
            interceptor.a(activity, permissions, denied, never, callback);
            if (!granted.isEmpty()) interceptor.b(activity, permissions, granted, false, callback);
        }
    }
}
