/*
 * Stand-in for AMap's GeoFenceListener (AMap geofence SDK, not served): told when a fence is made.
 */
package com.amap.api.fence;

import java.util.List;

public interface GeoFenceListener {

    void onGeoFenceCreateFinished(List<GeoFence> geoFenceList, int errorCode, String customId);
}
