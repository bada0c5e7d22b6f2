/*
 * Stand-in for AMap's AMapLocationClient (AMap location SDK, not served by any registry). It hands
 * on to Android's LocationManager: startLocation asks the provider of the chosen mode for a fix and
 * delivers the first one (with its address from android.location.Geocoder when asked) to the
 * listener on the main thread, or an error location when there is no provider, no permission, or
 * no fix within the option's timeout.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private volatile AMapLocationListener listener;

    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            removeUpdates();
            AMapLocation location = new AMapLocation(fix);
            if (option.isNeedAddress()) {
                location.setAddress(addressOf(fix));
            }
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeout = () -> {
        removeUpdates();
        deliver(new AMapLocation(LocationManager.GPS_PROVIDER, AMapLocation.ERROR_NO_FIX));
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** AMap's privacy calls: this stand-in keeps no privacy state of its own. */
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.post(() -> {
            String provider = provider();
            if (provider == null) {
                deliver(new AMapLocation(LocationManager.GPS_PROVIDER, AMapLocation.ERROR_NO_FIX));
                return;
            }
            try {
                locationManager.requestLocationUpdates(provider, 0, 0, fixListener, Looper.getMainLooper());
                handler.postDelayed(timeout, option.getHttpTimeOut());
            } catch (SecurityException e) {
                deliver(new AMapLocation(provider, AMapLocation.ERROR_PERMISSION));
            }
        });
    }

    public void stopLocation() {
        handler.post(this::removeUpdates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private String provider() {
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps && (option.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Hight_Accuracy || !network)) {
            return LocationManager.GPS_PROVIDER;
        }
        return network ? LocationManager.NETWORK_PROVIDER : null;
    }

    private void removeUpdates() {
        handler.removeCallbacks(timeout);
        locationManager.removeUpdates(fixListener);
    }

    private void deliver(AMapLocation location) {
        AMapLocationListener current = listener;
        if (current != null) {
            current.onLocationChanged(location);
        }
    }

    private String addressOf(Location fix) {
        try {
            List<Address> list = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (list != null && !list.isEmpty() && list.get(0).getMaxAddressLineIndex() >= 0) {
                return list.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            // no geocoder or no network: the fix goes on without an address
        }
        return "";
    }
}
