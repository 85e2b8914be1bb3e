// Stand-in for the AMap location SDK (com.amap.api.location): a fix with its address.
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
    public int getErrorCode() {
        return errorCode;
    }

    /** The country. */
    public String getCountry() {
        return country;
    }

    /** The street. */
    public String getStreet() {
        return street;
    }

    /** The province. */
    public String getProvince() {
        return province;
    }

    /** The city. */
    public String getCity() {
        return city;
    }

    /** The district. */
    public String getDistrict() {
        return district;
    }
}
