/*
 * Runs the library's host-side flow inside a Robolectric test, printing what each part returns. It
 * starts VendorServer over target/oss-bucket, grants phone-state and fine-location permissions,
 * gives the telephony service a device id and registers an accelerometer and a gyroscope. It then
 * installs the crash handler, waits for a uuid from AdasVr and for the device-entry callback, and
 * feeds an adas_behavior detector a scripted trip of GPS locations and sensor events. Each step is
 * separated by passDeviceTime, because the shadow clock and the main looper only move when the
 * test moves them, so no timer or posted callback in the library would otherwise run.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.drarilio.adas.AdasCrashHandler;
import com.drarilio.adas.AdasEntryDevice;
import com.drarilio.adas.AdasGps;
import com.drarilio.adas.AdasVr;
import com.drarilio.data.GpsInfo;

import ixlanex.adas_behavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.VendorServer;

/**
 * The host app of the library, played under Robolectric with the stand-ins from stubs/; run it
 * with `mvn -q -Pexample test`. It activates the terminal, enters the device and drives a short
 * trip through the driving-behaviour detector, printing what the library gives back.
 */
@RunWith(RobolectricTestRunner.class)
public class AdasExample {
    /**
     * Gravity in m/s², used as the z reading of a device lying flat; the trip steps add to or
     * subtract from y and z around it.
     */
    private static final float G = 9.81f;

    private Application app;
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private Sensor gyroscope;
    /**
     * Wall-clock time of the last simulated location; gpsFix adds 1000 before each one, so
     * successive locations are one second apart and strictly increasing.
     */
    private long fixTime = System.currentTimeMillis();

    @Test
    public void run() throws Exception {
        // Started before any library object, so the requests made by AdasVr and AdasEntryDevice
        // below have a server to answer them.
        VendorServer.start(new File("target/oss-bucket"));
        app = RuntimeEnvironment.getApplication();
        // Without READ_PHONE_STATE, AdasUtils.getDeviceCode catches the SecurityException and the
        // device code becomes "".
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // Robolectric's SensorManager starts with no sensors, so both are created and added here,
        // before any library object is built.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        sensors.addSensor(accelerometer);
        sensors.addSensor(gyroscope);

        AdasCrashHandler.getInstance().init(app);

        AdasVr vr = new AdasVr(app);
        vr.requestUuid();
        // Waits at least 15 and at most 30 seconds of device time: the loop only stops early once
        // second has reached 15 and the uuid is non-empty, so a uuid arriving at second 3 still
        // ends the loop at 15, and no uuid ends it at 30.
        for (int second = 0; second < 30 && (second < 15 || TextUtils.isEmpty(vr.getUuid())); second++) {
            passDeviceTime(1000);
        }
        System.out.println("uuid: " + vr.getUuid() + ", verify result: " + vr.getVerifyResult());

        // The entry callback may come from another thread, so a latch lets this thread wait up to
        // 30 seconds; the await result is not checked, so the trip runs even if no code arrives.
        CountDownLatch entered = new CountDownLatch(1);
        AdasEntryDevice.entryDeviceCode(app, code -> {
            System.out.println("device entry code: " + code);
            entered.countDown();
        });
        entered.await(30, TimeUnit.SECONDS);

        AdasGps gps = new AdasGps(app);
        // Seven of nine satellites in the fix, sent before any location; AdasGpsTest gets flag 0
        // with three and flag 1 with six.
        satellites(7);
        adas_behavior behavior = new adas_behavior();
        // Only the first listener argument is given; the other three are null.
        behavior.setListener(output -> System.out.printf("motion %s, direction %s, slope %s, turn angle %.1f%n",
                output.getMotion(), output.getDirection(), output.getSlope(), output.getTurnAngle()), null, null, null);
        behavior.init(app, System.currentTimeMillis());
        passDeviceTime(200);

        System.out.println("-- at rest");
        gpsFix(0);
        // Eighty identical flat readings, with no device time passing between them, before any
        // motion.
        for (int i = 0; i < 80; i++) {
            send(accelerometer, 0, 0, G);
        }
        passDeviceTime(200);
        System.out.println("-- speed up");
        gpsFix(5);
        // The speed-up step pushes y to -4 and the brake step to +6, opposite signs around the
        // flat reading.
        send(accelerometer, 0, -4, G);
        passDeviceTime(200);
        System.out.println("-- brake hard");
        gpsFix(10);
        send(accelerometer, 0, 6, G);
        passDeviceTime(200);
        System.out.println("-- turn left");
        gpsFix(6);
        send(accelerometer, 0, 0, G);
        passDeviceTime(200);
        // Two gyroscope readings of 0.3 rad/s about z, 200 ms apart, make the left turn; positive
        // z rotation is counter-clockwise in Android's sensor frame.
        send(gyroscope, 0, 0, 0.3f);
        passDeviceTime(200);
        send(gyroscope, 0, 0, 0.3f);
        passDeviceTime(200);
        System.out.println("-- a bump");
        gpsFix(8);
        // The turn rate is set back to 0 before the bump so the bump is seen without rotation.
        send(gyroscope, 0, 0, 0);
        passDeviceTime(200);
        // A bump is a vertical spike: z jumps 5 m/s² above gravity.
        send(accelerometer, 0, 0, G + 5);
        passDeviceTime(200);

        // Read after the last location; per AdasGpsTest, getTime is in seconds, the location time
        // divided by 1000.
        GpsInfo info = gps.getGpsInfo();
        System.out.println("gps info: flag " + info.getFlag() + ", speed " + info.getSpeed() + ", lat " + info.getLat()
                + ", lon " + info.getLon() + ", time " + info.getTime());
        // Released in the reverse of the order the three were created.
        behavior.stop();
        gps.release();
        vr.release();
    }

    /**
     * Builds a GPS location at one fixed position with the given speed in m/s;
     * elapsedRealtimeNanos comes from the shadow clock so it matches the device time
     * passDeviceTime has advanced.
     */
    private void gpsFix(float speed) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9042);
        fix.setLongitude(116.4074);
        fix.setAccuracy(5);
        fix.setSpeed(speed);
        fixTime += 1000;
        fix.setTime(fixTime);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** The device reports its GPS satellites, the first {@code usedInFix} of them used in the fix. */
    private void satellites(int usedInFix) {
        GnssStatus.Builder status = new GnssStatus.Builder();
        for (int svid = 1; svid <= 9; svid++) {
            // Azimuth is 30 * svid, so the nine spread from 30 to 270 degrees; only the in-fix
            // flag depends on usedInFix.
            status.addSatellite(GnssStatus.CONSTELLATION_GPS, svid, 35, 40, 30 * svid, true, true, svid <= usedInFix,
                    false, 0, false, 0);
        }
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateGnssStatus(status.build());
    }

    /**
     * Delivers one event straight to the listeners registered for that sensor without moving the
     * clock.
     */
    private void send(Sensor sensor, float x, float y, float z) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[] {x, y, z}).build(), sensor);
    }

    /** Lets the device's clock, the library's threads and the main thread move on. */
    private static void passDeviceTime(long millis) throws InterruptedException {
        // Advances the shadow clock by the full amount but sleeps at most 200 ms of real time, so
        // background threads get to run without the trip taking its device time in real time;
        // idling the main looper then runs whatever became due.
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        Thread.sleep(Math.min(millis, 200));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
