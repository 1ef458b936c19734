/*
 * STAND-IN for the GpsStatus API of android.location.LocationManager (satellite counts), which
 * Robolectric on SDK 35 refuses, as Android 12 and later do, while the devices this library was
 * written for (Android 11 and older) serve it. This Robolectric shadow, named in
 * src/test/resources/robolectric.properties, keeps Robolectric's ShadowLocationManager and serves
 * addGpsStatusListener, removeGpsStatusListener and getGpsStatus as Android 11 does: each
 * simulated GnssStatus is kept and announced to the GpsStatus listeners.
 */
package shadow;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(LocationManager.class)
public class ShadowLocationManager extends org.robolectric.shadows.ShadowLocationManager {
    private final List<GpsStatus.Listener> gpsStatusListeners = new CopyOnWriteArrayList<>();
    private volatile GnssStatus lastStatus;

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return gpsStatusListeners.add(listener);
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.remove(listener);
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        return GpsStatus.create(lastStatus, 0);
    }

    @Override
    public void simulateGnssStatus(GnssStatus status) {
        lastStatus = status;
        super.simulateGnssStatus(status);
        for (GpsStatus.Listener listener : gpsStatusListeners) {
            listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        }
    }
}
