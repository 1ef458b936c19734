/*
 * Tracks GPS position, the number of satellites used in the fix, and vehicle speed, and exposes
 * the result as one shared GpsInfo. Speed from OBD arrives through setObdSpeed and is merged with
 * GPS speed. The constructor registers a location listener and a GPS status listener. updateLoc
 * fills GpsInfo from each fix, the status listener counts satellites, and getGpsInfo, when polled,
 * advances the counters that decide when GPS speed replaces OBD speed. release unregisters both
 * listeners.
 */
package com.drarilio.adas;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.drarilio.adas.util.LogUtil;
import com.drarilio.data.GpsInfo;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * GPS 定位与卫星状态
 */

public class AdasGps {

    private LocationManager locManager;

    /**
     * -1 means unknown; updateLoc, setObdSpeed, getGpsInfo and the listener callbacks all
     * overwrite it.
     */
    private float speed = -1;
    private LocationListener myLocListener;
    /**
     * Counts getGpsInfo calls since the last location callback; updateLoc resets it to 0, so it
     * grows only while fixes stop arriving.
     */
    private int l_gps_cnt = 0;
    private Context mContext;
    /**
     * Counts getGpsInfo calls since the last setObdSpeed. Above 30, OBD speed counts as lost, and
     * GPS-derived speeds or -1 may be written.
     */
    private int mObdLostCnt = 0;
    private long mTime = -1;


    private int mSatelliteCount;
    private GpsStatus mGpsStatus;
    private GpsInfo gpsInfo;

    public AdasGps(Context context){
        mContext = context;
        locManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        myLocListener = new MyLocationListener();
        gpsInfo = new GpsInfo();

        mTime = -1;
        try {
            // Callbacks need a looper, so a thread without one falls back to the main looper.
            Looper looper = Looper.myLooper();
            if (looper == null) {
                looper = mContext.getMainLooper();
            }

            locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, myLocListener, looper);

            //XTRA support, for getting a fix ASAP
            try {
                locManager
                        .sendExtraCommand(
                                LocationManager.GPS_PROVIDER,
                                "force_xtra_injection",
                                null);
            } catch (Throwable t) {
            }

            List<String> providers = locManager.getAllProviders();
            // Without a GPS provider this returns before the status listener is added, so
            // mSatelliteCount stays 0 and updateLoc never accepts a fix.
            if (providers == null || providers.size() == 0 || !providers.contains(LocationManager.GPS_PROVIDER)) {
                return;
            }

            // Requesting again with the same listener replaces the earlier 1000 ms request with a
            // 900 ms interval.
            locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 900, 0, myLocListener
                    , looper);


            //GpsStatus监听  同来得到搜寻到的卫星个数
            locManager.addGpsStatusListener(mGpsStatusListener);


        } catch (SecurityException se) {
            // On a missing location permission or any other error, the constructor returns with
            // whatever registrations were already made.
            return ;
        } catch (Throwable ex) {

            return ;
        }
    }


    private class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            updateLoc(location);
        }

        @Override
        public void onProviderDisabled(final String provider) {
            LogUtil.logE("GPS provider disabled: " + provider);
            gpsInfo.setFlag(0);
            // Forces the speed to 20, whatever the OBD state.
            gpsInfo.setSpeed(20);
            setSpeed(20);

        }

        @Override
        public void onProviderEnabled(final String provider) {
        }

        @Override
        public void onStatusChanged(final String provider, final int status, final Bundle extras) {
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    gpsInfo.setFlag(0);
                    // Speed is reset to -1 only after OBD has been lost for more than 30 polls, so
                    // a live OBD speed is kept.
                    if (mObdLostCnt > 30) {
                        gpsInfo.setSpeed(-1);
                        setSpeed(-1);
                    }
                    Log.e("Adas", "Gps out of service");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    gpsInfo.setFlag(0);

                    if (mObdLostCnt > 30) {
                        gpsInfo.setSpeed(-1);
                        setSpeed(-1);
                    }
                    Log.e("Adas", "Gps temporarily unavilable");
                    break;
                default:
                    break;
            }
        }
    }

    private void updateLoc(Location location) {
        l_gps_cnt = 0;
        // A fix counts only with at least 4 satellites. GPS speed replaces speed only while OBD is
        // lost. Time is stored in seconds.
        if (null != location && mSatelliteCount >= 4) {
            if (mObdLostCnt > 30) {
                speed = location.getSpeed();
                gpsInfo.setSpeed(speed);
            }
            gpsInfo.setFlag(1);
            gpsInfo.setLat((float) location.getLatitude());
            gpsInfo.setLon((float) location.getLongitude());
            mTime = location.getTime() / 1000;
            gpsInfo.setTime(mTime);
            gpsInfo.setHeading(location.getBearing());
        } else {
            gpsInfo.setFlag(0);
            if (mObdLostCnt > 30) {
                gpsInfo.setSpeed(-1);
                setSpeed(-1);
            }
            // Without a usable fix, the timestamp falls back to the current wall-clock seconds.
            gpsInfo.setTime(new Date().getTime() / 1000);
        }
    }

    /**
     * 获得当前车的速度
     */
    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }


    public void release() {
        if (locManager != null) {
            locManager.removeUpdates(myLocListener);
            locManager.removeGpsStatusListener(mGpsStatusListener);

        }
        mTime = -1;
    }

    public void setObdSpeed(float speed) {
        // Resetting the counter keeps GPS speed from overriding this value for the next 30
        // getGpsInfo calls.
        mObdLostCnt = 0;
        this.speed = speed;
        gpsInfo.setSpeed(speed);
    }

    private GpsStatus.Listener mGpsStatusListener = new GpsStatus.Listener() // gps状态监听
    {
        public void onGpsStatusChanged(int event) // gps状态变化时的回调
        {
            switch (event) {
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS: // 卫星状态改变
                    mGpsStatus = locManager.getGpsStatus(mGpsStatus); // 获取当前状态
                    Iterator<GpsSatellite> iterator = mGpsStatus.getSatellites().iterator();
                    int count = 0;
                    // Counting stops at getMaxSatellites, and only satellites used in the fix are
                    // counted.
                    int maxSatellites = mGpsStatus.getMaxSatellites();

                    //卫星颗数统计
                    while (iterator.hasNext() && count < maxSatellites) {
                        GpsSatellite gpsSatellite = iterator.next();
                        if (gpsSatellite.usedInFix()) {
                            count++;
                        }
                    }
                    mSatelliteCount = count;
                    break;
            }
        }
    };

    public GpsInfo getGpsInfo() {
        mObdLostCnt++;
        // Both counters wrap back to 100, not 0, so they stay above the 30 and 50 thresholds
        // instead of overflowing.
        if (mObdLostCnt > 10000) {
            mObdLostCnt = 100;
        }
        if (gpsInfo.getFlag() == 1 && mSatelliteCount >= 4) {
            l_gps_cnt++;
            if (l_gps_cnt > 10000) {
                l_gps_cnt = 100;
            }
            // Reached when the fix is valid but no location update has come for over 50 polls
            // while OBD is lost. GpsInfo speed becomes 0, and the internal speed becomes 8.055555
            // if it was above 7.777778, or 0 otherwise. For example, speed 10 becomes 8.055555 and
            // stays there on later passes.
            if (l_gps_cnt > 50 && mObdLostCnt > 30) {


                // 28 km/h 与 29 km/h，单位 m/s
                if (speed > 7.777778F) {
                    gpsInfo.setSpeed(0);
                    setSpeed(8.055555F);
                } else {
                    gpsInfo.setSpeed(0);
                    setSpeed(0);
                }
                l_gps_cnt = 0;
                gpsInfo.setTime(mTime);
            }

        } else {
            gpsInfo.setTime(new Date().getTime() / 1000);
        }

        return gpsInfo;
    }

}
