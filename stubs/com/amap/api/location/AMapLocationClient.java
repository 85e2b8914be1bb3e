// Stand-in for the AMap location SDK (com.amap.api.location): the device's location service. The
// SDK that Maven Central serves (3.8.0 and later) no longer has addGeoFenceAlert, which the app calls.
// The position comes from a setting, the system properties
//   amap.location.latitude, amap.location.longitude (degrees; both needed for a fix) and
//   amap.location.country, .province, .city, .district, .street (the fix's address, optional).
// Without a position set, a fix fails (error code 1). Each start answers once, posted, through the
// app's listener. A geofence is checked against the same position when it is added: the app's
// PendingIntent is sent with extras "fenceid" and "event" (2 inside the radius, 1 outside).
package com.amap.api.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static final String PREFIX = "amap.location.";
    private static final int NO_POSITION_SET = 1;

    private final Context context;
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    /** Sets the options for the next fixes. */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    /** Sets the listener that receives the fixes. */
    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Starts locating: the listener gets a fix. */
    public void startLocation() {
        final AMapLocationListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onLocationChanged(currentFix());
            }
        });
    }

    /** Adds a geofence; the PendingIntent tells whether the current position lies inside it. */
    public void addGeoFenceAlert(String fenceId, double latitude, double longitude, float radius, long expiration, PendingIntent intent) {
        AMapLocation fix = currentFix();
        if (fix.getErrorCode() != 0 || intent == null) {
            return;
        }
        float[] distance = new float[1];
        android.location.Location.distanceBetween(fix.getLatitude(), fix.getLongitude(), latitude, longitude, distance);
        Intent event = new Intent();
        event.putExtra("fenceid", fenceId);
        event.putExtra("event", distance[0] <= radius ? 2 : 1);
        try {
            intent.send(context, 0, event);
        } catch (PendingIntent.CanceledException e) {
            // The app has cancelled its PendingIntent: nobody is left to tell.
        }
    }

    private static AMapLocation currentFix() {
        AMapLocation fix = new AMapLocation("standin");
        String latitude = System.getProperty(PREFIX + "latitude");
        String longitude = System.getProperty(PREFIX + "longitude");
        if (latitude == null || longitude == null) {
            fix.errorCode = NO_POSITION_SET;
            return fix;
        }
        fix.setLatitude(Double.parseDouble(latitude));
        fix.setLongitude(Double.parseDouble(longitude));
        fix.country = System.getProperty(PREFIX + "country");
        fix.province = System.getProperty(PREFIX + "province");
        fix.city = System.getProperty(PREFIX + "city");
        fix.district = System.getProperty(PREFIX + "district");
        fix.street = System.getProperty(PREFIX + "street");
        return fix;
    }
}
