/*
 * Stand-in for AMap's GeoFence (AMap geofence SDK, not served): one polygon fence added by
 * GeoFenceClient.
 */
package com.amap.api.fence;

import com.amap.api.location.DPoint;

import java.util.List;

public class GeoFence {

    private final String fenceId;
    private final String customId;
    private final List<DPoint> points;

    GeoFence(String fenceId, String customId, List<DPoint> points) {
        this.fenceId = fenceId;
        this.customId = customId;
        this.points = points;
    }

    String getFenceId() {
        return fenceId;
    }

    String getCustomId() {
        return customId;
    }

    /** Ray casting: an odd number of edges crossed to the east of the point means inside. */
    boolean contains(double latitude, double longitude) {
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            DPoint a = points.get(i);
            DPoint b = points.get(j);
            if ((a.getLatitude() > latitude) != (b.getLatitude() > latitude)
                    && longitude < (b.getLongitude() - a.getLongitude()) * (latitude - a.getLatitude())
                    / (b.getLatitude() - a.getLatitude()) + a.getLongitude()) {
                inside = !inside;
            }
        }
        return inside;
    }
}
