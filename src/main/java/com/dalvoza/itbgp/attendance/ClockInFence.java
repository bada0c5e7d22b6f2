package com.dalvoza.itbgp.attendance;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.DPoint;
import com.dalvoza.itbgp.clockIn.bluetooth.PolygonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The clock-in area (the polygon of the page's autoArea points) and the last accepted position,
 * and whether that position lies outside the area.
 */
public class ClockInFence {

    private static volatile double[] latitudes;
    private static volatile double[] longitudes;
    private static volatile List<DPoint> points = new ArrayList<>();
    private static final double[] currentPosition = new double[2];

    /**
     * Takes the area's points ({"latitude", "longitude"} objects); null or empty clears the area.
     */
    public static synchronized void parseFence(JSONArray array) {
        List<DPoint> list = new ArrayList<>();
        if (array == null || array.length() == 0) {
            latitudes = null;
            longitudes = null;
            points = list;
            return;
        }
        double[] lats = new double[array.length()];
        double[] lons = new double[array.length()];
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                lats[i] = object.optDouble("latitude", 0d);
                lons[i] = object.optDouble("longitude", 0d);
            }
            list.add(new DPoint(lats[i], lons[i]));
        }
        latitudes = lats;
        longitudes = lons;
        points = list;
    }

    public static List<DPoint> getPoints() {
        return points;
    }

    public static double[] getLatitudes() {
        return latitudes;
    }

    public static double[] getLongitudes() {
        return longitudes;
    }

    /** {latitude, longitude} of the last accepted fix; zeros before the first. */
    public static double[] getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Takes an accepted fix and returns whether it lies outside the area. A null location (a failed
     * or rejected fix) changes nothing and returns the previous state.
     */
    public static synchronized boolean updateLocation(AMapLocation location, boolean outside) {
        double[] lats = latitudes;
        double[] lons = longitudes;
        if (location == null || lats == null || lons == null) {
            return outside;
        }
        currentPosition[0] = location.getLatitude();
        currentPosition[1] = location.getLongitude();
        return !PolygonUtils.isPointInPolygon(lats, lons, location.getLatitude(), location.getLongitude());
    }
}
