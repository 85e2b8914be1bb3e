// Stand-in for the AMap location SDK (com.amap.api.location): a fix with its address. The app's
// code calls its members by one-letter names; those are kept.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    int errorCode;
    String country;
    String province;
    String city;
    String district;
    String street;

    public AMapLocation(String provider) {
        super(provider);
    }

    /** The error code: 0 for a good fix. */
    public int c() {
        return errorCode;
    }

    /** The country. */
    public String e() {
        return country;
    }

    /** The street. */
    public String g() {
        return street;
    }

    /** The province. */
    public String h() {
        return province;
    }

    /** The city. */
    public String i() {
        return city;
    }

    /** The district. */
    public String j() {
        return district;
    }
}
