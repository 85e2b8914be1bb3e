// Stand-in for the AMap location SDK (com.amap.api.location), which no registry serves: the app's
// receiver of fixes. The app's code calls its members by one-letter names; those are kept.
package com.amap.api.location;

public interface AMapLocationListener {
    /** A new fix, or a failed one (see AMapLocation.c()). */
    void a(AMapLocation location);
}
