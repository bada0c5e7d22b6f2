package com.dalvoza.itbgp.util;

import android.location.Location;

/**
 * Distance in metres between two positions given as latitude and longitude in degrees.
 */
public class GeoUtil {

    public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }
}
