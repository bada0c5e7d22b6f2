/*
 * Stand-in for AMap's GeoFenceClient (AMap geofence SDK, not served by any registry). It hands on
 * to Android's LocationManager: addGeoFence makes a polygon fence (three points at least, else error
 * code 1) and reports it to the listener on the main thread; each fix from the network or satellite
 * provider is tested against the fence, and entering (event 1) or leaving (event 2) is broadcast
 * with the action given to createPendingIntent and the extras "event", "fenceid" and "customId",
 * when the activate action's bit for it (1 in, 2 out) is set. removeGeoFence drops every fence and
 * stops the fixes.
 */
package com.amap.api.fence;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.DPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeoFenceClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<GeoFence> fences = new ArrayList<>();
    private final List<Boolean> inside = new ArrayList<>();
    private int activateAction = 1;
    private String action;
    private GeoFenceListener listener;

    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            for (int i = 0; i < fences.size(); i++) {
                GeoFence fence = fences.get(i);
                boolean in = fence.contains(fix.getLatitude(), fix.getLongitude());
                Boolean was = inside.set(i, in);
                int event = in ? 1 : 2;
                if ((was == null || was != in) && (activateAction & event) != 0 && action != null) {
                    context.sendBroadcast(new Intent(action).putExtra("event", event)
                            .putExtra("fenceid", fence.getFenceId()).putExtra("customId", fence.getCustomId()));
                }
            }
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

    public GeoFenceClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setActivateAction(int action) {
        this.activateAction = action;
    }

    public void createPendingIntent(String action) {
        this.action = action;
    }

    public void setGeoFenceListener(GeoFenceListener listener) {
        this.listener = listener;
    }

    public void addGeoFence(List<DPoint> points, String customId) {
        handler.post(() -> {
            if (points == null || points.size() < 3) {
                report(Collections.emptyList(), 1, customId);
                return;
            }
            GeoFence fence = new GeoFence(String.valueOf(fences.size() + 1), customId, new ArrayList<>(points));
            fences.add(fence);
            inside.add(null);
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            try {
                for (String provider : lm.getProviders(true)) {
                    lm.requestLocationUpdates(provider, 10000, 0, fixListener, Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                report(Collections.singletonList(fence), 1, customId);
                return;
            }
            report(Collections.singletonList(fence), 0, customId);
        });
    }

    public void removeGeoFence() {
        handler.post(() -> {
            fences.clear();
            inside.clear();
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(fixListener);
        });
    }

    private void report(List<GeoFence> list, int errorCode, String customId) {
        if (listener != null) {
            listener.onGeoFenceCreateFinished(list, errorCode, customId);
        }
    }
}
