// Stand-in for the AMap location SDK (com.amap.api.location), which no registry serves: how fixes
// are taken. The app's code calls its setters by one-letter names; those are kept. The stand-in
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
    public void a(AMapLocationMode mode) {
    }

    /** The interval between fixes, in ms. */
    public void a(long interval) {
    }

    /** Whether one fix is taken and no more. */
    public void a(boolean onceLocation) {
    }

    /** The network time-out, in ms. */
    public void b(long httpTimeOut) {
    }

    /** Whether a fix carries its address. */
    public void b(boolean needAddress) {
    }

    /** Whether GPS is asked first. */
    public void c(boolean gpsFirst) {
    }

    /** Whether a single fix waits for the latest one. */
    public void e(boolean onceLocationLatest) {
    }

    /** Whether the sensors are used. */
    public void f(boolean sensorEnable) {
    }

    /** The protocol for network fixes, for every client. */
    public static void a(AMapLocationProtocol protocol) {
    }
}
