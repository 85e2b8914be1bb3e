// Stand-in for the AMap location SDK (com.amap.api.location): how fixes are taken. The stand-in
// takes one fix per start whatever the options say, so it accepts them without keeping them.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public enum AMapLocationProtocol {
        HTTP
    }

    /** The location mode. */
    public void setLocationMode(AMapLocationMode mode) {
    }

    /** The interval between fixes, in ms. */
    public void setInterval(long interval) {
    }

    /** Whether one fix is taken and no more. */
    public void setOnceLocation(boolean onceLocation) {
    }

    /** The network time-out, in ms. */
    public void setHttpTimeOut(long httpTimeOut) {
    }

    /** Whether a fix carries its address. */
    public void setNeedAddress(boolean needAddress) {
    }

    /** Whether GPS is asked first. */
    public void setGpsFirst(boolean gpsFirst) {
    }

    /** Whether a single fix waits for the latest one. */
    public void setOnceLocationLatest(boolean onceLocationLatest) {
    }

    /** Whether the sensors are used. */
    public void setSensorEnable(boolean sensorEnable) {
    }

    /** The protocol for network fixes, for every client. */
    public static void setLocationProtocol(AMapLocationProtocol protocol) {
    }
}
