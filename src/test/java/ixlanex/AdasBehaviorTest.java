/*
 * Drives adas_behavior end to end under Robolectric by feeding shadow accelerometer and gyroscope
 * readings and checking the outputs it posts to the main looper. Each phase sends readings through
 * send and then calls settle, which gives the processing thread time to run and then delivers its
 * queued outputs. The recorders capture the readings the behavior passes on, both unchanged and
 * with gravity removed. The phases check warm-up, sudden braking, a left turn, a stop and restart,
 * and delivery of an output queued before the listener was cleared.
 */
package ixlanex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;

import adas.swig.Vehicle_Direction;
import adas.swig.Vehicle_Motion;

import com.drarilio.adas.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdasBehaviorTest {
    private static final float G = 9.81f;

    /**
     * Each entry holds the motion, direction and turn angle of one output, in that order, which is
     * the order the assertions index by.
     */
    private final List<Object[]> outputs = new ArrayList<>();
    /**
     * These hold the readings the behavior hands to its second and third listeners: as received,
     * and with gravity taken out.
     */
    private final List<float[]> raw = new ArrayList<>();
    private final List<float[]> linear = new ArrayList<>();
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private Sensor gyroscope;

    @Test
    public void drivingGivesOutputsThatFollowTheSensors() throws Exception {
        Application app = TestDevice.online();
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        // The sensors are added before init so that they already exist when the behavior looks
        // them up.
        sensors.addSensor(accelerometer);
        sensors.addSensor(gyroscope);

        adas_behavior behavior = new adas_behavior();
        behavior.setListener(output -> outputs.add(new Object[] {
                        output.getMotion(), output.getDirection(), output.getTurnAngle()}),
                recorder(raw), recorder(linear), null);
        behavior.init(app, System.currentTimeMillis());
        // This runs whatever init posted to the main looper before any reading is sent.
        shadowOf(Looper.getMainLooper()).idle();
        settle();

        for (int i = 0; i < 50; i++) {
            send(accelerometer, 0, 0, G);
        }
        settle();
        // Fifty readings at rest are too few, because the behavior must not emit anything until
        // its gravity warm-up is done.
        assertTrue("no output before the gravity warm-up", outputs.isEmpty());
        for (int i = 0; i < 30; i++) {
            send(accelerometer, 0, 0, G);
        }
        settle();

        send(accelerometer, 0, 6, G);
        settle();
        assertEquals(Vehicle_Motion.VMotion_SuddenBrake, last(0)[0]);
        assertArrayEquals(new float[] {0, 6, G}, raw.get(raw.size() - 1), 0);
        // The expected 4.8 is 6 less 1.2, so the test expects one fifth of the step in y to enter
        // the gravity estimate at once, while z cancels to 0 because that estimate already holds
        // G.
        assertArrayEquals(new float[] {0, 4.8f, 0}, linear.get(linear.size() - 1), 0.01f);

        // Two equal yaw readings of 0.3 rad/s follow; both outputs must report TurnLeft, and the
        // turn angle must be positive and grow from the first output to the second.
        send(gyroscope, 0, 0, 0.3f);
        settle();
        send(gyroscope, 0, 0, 0.3f);
        settle();
        assertEquals(Vehicle_Direction.VDirection_TurnLeft, last(1)[1]);
        assertEquals(Vehicle_Direction.VDirection_TurnLeft, last(0)[1]);
        // The casts unbox the stored angle, so getTurnAngle must yield a Double or these lines
        // throw.
        assertTrue((double) last(1)[2] > 0);
        assertTrue((double) last(0)[2] > (double) last(1)[2]);

        behavior.stop();
        int stopped = outputs.size();
        behavior.init(app, System.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idle();
        settle();
        send(accelerometer, 0, 0, G);
        settle();
        // Exactly one more output means the restarted behavior emits on its first reading with no
        // new warm-up, and the stopped instance adds nothing.
        assertEquals(stopped + 1, outputs.size());

        // an output already queued on the main thread still reaches the listener it was queued for
        send(accelerometer, 0, 0, G);
        // Sleeping without idling lets the processing thread queue its output while the main
        // looper has not yet run it.
        Thread.sleep(150);
        behavior.setListener(null, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stopped + 2, outputs.size());
        behavior.stop();
    }

    /**
     * A back of 0 gives the newest output, and 1 gives the one before it.
     */
    private Object[] last(int back) {
        return outputs.get(outputs.size() - 1 - back);
    }

    private void send(Sensor sensor, float x, float y, float z) {
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {x, y, z}).build();
        // This delivers the event synchronously to every listener registered for that sensor.
        sensors.sendSensorEventToListeners(event, sensor);
    }

    /** Lets the processing thread wait again, past its 40 ms gap, and posts its outputs on the main thread. */
    private static void settle() throws InterruptedException {
        Thread.sleep(150);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SensorEventListener recorder(List<float[]> values) {
        return new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // The values are copied because Android may reuse a SensorEvent's values array for
                // later events, which would overwrite stored readings.
                values.add(event.values.clone());
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
    }
}
