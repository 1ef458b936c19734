/*
 * Drives AdasGps with simulated satellite status and locations and checks the GpsInfo it reports.
 * The first test walks the rules in order: three satellites in the fix gives flag 0, six gives
 * flag 1 with the location's position and its time in seconds, an OBD speed then replaces the
 * speed, and disabling the GPS provider makes the speed 20. The second test builds AdasGps on a
 * plain thread with no Looper and checks that locations still reach it.
 */
package com.drarilio.adas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.drarilio.data.GpsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdasGpsTest {
    private LocationManager locationManager;

    @Test
    public void fixNeedsFourSatellitesObdSpeedAndDisabledProvider() throws Exception {
        Application app = TestDevice.online();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        AdasGps gps = new AdasGps(app);

        // Three of eight in the fix is below the four the test name calls for, so the following
        // location leaves flag at 0.
        satellitesUsedInFix(3);
        fix(39.9, 116.4);
        assertEquals(0, gps.getGpsInfo().getFlag());

        satellitesUsedInFix(6);
        long time = fix(37.23, 121.47);
        GpsInfo info = gps.getGpsInfo();
        assertEquals(1, info.getFlag());
        // The division truncates: a location time of 1234567 ms is expected as 1234.
        assertEquals(time / 1000, info.getTime());
        // Delta 0: the double degrees must narrow to exactly the same float, 37.23 becoming
        // 37.23f.
        assertEquals(37.23f, info.getLat(), 0);
        assertEquals(121.47f, info.getLon(), 0);

        gps.setObdSpeed(12.5f);
        assertEquals(12.5f, gps.getSpeed(), 0);
        assertEquals(12.5f, gps.getGpsInfo().getSpeed(), 0);

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Idling the main looper delivers the provider change before the speed is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20f, gps.getSpeed(), 0);
        assertEquals(20f, gps.getGpsInfo().getSpeed(), 0);
        gps.release();
    }

    @Test
    public void startsOnAThreadWithoutALooper() throws Exception {
        Application app = TestDevice.online();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        AdasGps[] gps = new AdasGps[1];
        // The array hands the instance out of the lambda; join makes that write visible to the
        // test thread before it is read.
        Thread thread = new Thread(() -> gps[0] = new AdasGps(app));
        thread.start();
        thread.join();

        satellitesUsedInFix(6);
        fix(39.9, 116.4);
        assertEquals(1, gps[0].getGpsInfo().getFlag());
        gps[0].release();
    }

    private void satellitesUsedInFix(int used) {
        GnssStatus.Builder status = new GnssStatus.Builder();
        // Eight satellites, of which the first used count are flagged as used in the fix.
        for (int svid = 1; svid <= 8; svid++) {
            status.addSatellite(GnssStatus.CONSTELLATION_GPS, svid, 30, 45, 90, true, true, svid <= used, false, 0, false, 0);
        }
        shadowOf(locationManager).simulateGnssStatus(status.build());
    }

    private long fix(double latitude, double longitude) {
        // Device time moves a second before each location, so successive ones differ in both time
        // and elapsed realtime.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
        // The main looper is idled so queued location callbacks run before the caller reads
        // GpsInfo.
        shadowOf(Looper.getMainLooper()).idle();
        return fix.getTime();
    }
}
