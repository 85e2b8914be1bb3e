/*
 * Wraps an AMap location client: startLocation begins continuous updates, stores latitude,
 * longitude and address parts in fields, and reports success or failure through
 * LocateCompleteCallback. addGeoFence registers a fence alert whose broadcasts an internal
 * receiver catches and reports through GeoFenceCallback. Both paths use the client built in the
 * constructor, so a Location created with a null context has no client or options.
 */
package cn.garmevio.amap;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class Location {

    private AMapLocationClient client = null;
    private AMapLocationClientOption clientOption = null;
    private LocateCompleteCallback locateCallback;

    private String country = null;
    private String province = null;
    private String city = null;
    private String district = null;
    private String street = null;
    private double latitude = 0;
    private double longitude = 0;
    private Context context;

    private GeoFenceCallback geoFenceCallback;
    private PendingIntent geoFenceIntent = null;
    private String fenceId;

    public Location(Context context) {
        if (context != null) {
            // Only the application context is kept, so this object holds no reference to the
            // context it was given.
            this.context = context.getApplicationContext();

            client = new AMapLocationClient(this.context.getApplicationContext());
            clientOption = createClientOption();
        }
    }

    private AMapLocationClientOption createClientOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        // Uses high-accuracy mode without GPS priority; each request times out after 30 s, and
        // because setOnceLocation is false a new fix is requested every 15 s.
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setGpsFirst(false);
        option.setHttpTimeOut(30000L);
        option.setInterval(15000L);
        // Address lookup must be on for getCountry, getCity and the other address fields to be
        // filled in the listener.
        option.setNeedAddress(true);
        option.setOnceLocation(false);
        option.setOnceLocationLatest(false);
        // setLocationProtocol is static, so the HTTP choice applies to every client and not only
        // to this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        option.setSensorEnable(false);
        return option;
    }

    /**
     * 设置地址回调
     *
     * @param callback
     */
    public void setLocateCompleteCallback(LocateCompleteCallback callback) {
        locateCallback = callback;
    }

    /**
     * 开始定位
     */
    public void startLocation() {
        // Options and listener are passed in on every call, before the client's own startLocation().
        client.setLocationOption(clientOption);
        client.setLocationListener(locationListener);
        client.startLocation();
    }

    /**
     * 添加地理位置围栏
     *
     * @param fenceId    围栏ID
     * @param latitude   纬度
     * @param longitude  经度
     * @param radius     半径
     * @param expiration 有效期
     * @param callback
     */
    public void addGeoFence(String fenceId, double latitude, double longitude, int radius, int expiration, GeoFenceCallback callback) {
        // Calls that fail this check are dropped without notice: fenceId must be non-null, both
        // coordinates zero or above, and radius between 100 and 10000 inclusive. For example, a
        // radius of 50 adds nothing and does not store the callback.
        if (fenceId != null && !(latitude < 0) && !(longitude < 0) && radius >= 100 && radius <= 10000) {
            // The receiver and PendingIntent are created on the first accepted fence only and
            // reused afterwards, so the receiver is registered once.
            if (geoFenceIntent == null) {
                // Connectivity broadcasts also reach the receiver, but its action check drops
                // them.
                IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                filter.addAction("com.location.apis.geofencedemo.broadcast");
                context.registerReceiver(geoFenceReceiver, filter);

                Intent intent = new Intent("com.location.apis.geofencedemo.broadcast");
                geoFenceIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, 0);
            }

            // Only the latest fence id and callback are kept, so alerts for earlier fences no
            // longer match in the receiver.
            this.fenceId = fenceId;
            geoFenceCallback = callback;

            client.addGeoFenceAlert(this.fenceId, latitude, longitude, radius, expiration, geoFenceIntent);
        }
    }

    /**
     * Returns 0 until a successful fix arrives through locationListener.
     */
    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            //定位成功回调信息，设置相关消息
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                //可在其中解析amapLocation获取相应内容。
                latitude = aMapLocation.getLatitude();
                longitude = aMapLocation.getLongitude();
                country = aMapLocation.getCountry();
                province = aMapLocation.getProvince();
                city = aMapLocation.getCity();
                district = aMapLocation.getDistrict();
                street = aMapLocation.getStreet();

                if(locateCallback != null) {
                    locateCallback.onLocateComplete(true);
                }
            }else {
                //定位失败
                if(locateCallback != null) {
                    // Runs for a null location or any nonzero error code, so the callback can
                    // report false repeatedly between successes.
                    locateCallback.onLocateComplete(false);
                }
            }
        }
    };

    private BroadcastReceiver geoFenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored until a fence has been added.
            if(fenceId != null) {
                if (intent == null) {
                    return;
                }

                String action = intent.getAction();
                if (action.equals("com.location.apis.geofencedemo.broadcast")) {
                    Bundle bundle = intent.getExtras();
                    // Reads the event code and fence id from the extras; the callback gets true
                    // only when the event equals 2, and any other value reports false.
                    int status = bundle.getInt("event");
                    //获取自定义的围栏标识，具体内容在添加围栏的时候设置
                    String fenceid = bundle.getString("fenceid");

                    // Alerts for any fence id other than the latest one are ignored.
                    if(fenceid != null && fenceid.equals(fenceId)) {
                        if (geoFenceCallback != null) {
                            geoFenceCallback.onFenceChanged((status == 2));
                        }
                    }
                }
            }
        }
    };

    public interface LocateCompleteCallback {
        /**
         * 定位完成回调
         *
         * @param success
         */
        void onLocateComplete(boolean success);
    }

    public interface GeoFenceCallback {
        /**
         * 地理围栏范围更改
         * @param in    围栏事件值为 2 时为 true
         */
        void onFenceChanged(boolean in);
    }
}
