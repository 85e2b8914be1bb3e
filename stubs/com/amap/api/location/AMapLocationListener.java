// Stand-in for the AMap location SDK (com.amap.api.location): the app's receiver of fixes.
package com.amap.api.location;

public interface AMapLocationListener {
    /** A new fix, or a failed one (see AMapLocation.getErrorCode()). */
    void onLocationChanged(AMapLocation location);
}
