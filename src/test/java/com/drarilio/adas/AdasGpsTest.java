package com.drarilio.adas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.drarilio.data.GpsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdasGpsTest {
    @Test
    public void fixWithoutSatellitesObdSpeedAndDisabledProvider() throws Exception {
        Application app = TestDevice.online();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        AdasGps gps = new AdasGps(app);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setSpeed(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        GpsInfo info = gps.getGpsInfo();
        assertEquals(0, info.getFlag());

        gps.setObdSpeed(12.5f);
        assertEquals(12.5f, gps.getSpeed(), 0);
        assertEquals(12.5f, gps.getGpsInfo().getSpeed(), 0);

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20f, gps.getSpeed(), 0);
        assertEquals(20f, gps.getGpsInfo().getSpeed(), 0);
    }
}
