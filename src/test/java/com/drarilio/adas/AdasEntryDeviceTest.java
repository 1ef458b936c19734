/*
 * Checks the result codes AdasEntryDevice.entryDeviceCode delivers: -3 when online but the key is
 * refused, and -1 once the network is gone. A blocking queue collects codes from whichever thread
 * calls back, and each poll waits up to 30 seconds.
 */
package com.drarilio.adas;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdasEntryDeviceTest {
    @Test
    public void refusedKeyCreationGivesMinusThreeAndOfflineMinusOne() throws Exception {
        Application app = TestDevice.online();
        BlockingQueue<Integer> codes = new LinkedBlockingQueue<>();

        AdasEntryDevice.entryDeviceCode(app, codes::add);
        assertEquals(Integer.valueOf(-3), codes.poll(30, TimeUnit.SECONDS));

        TestDevice.offline(app);
        AdasEntryDevice.entryDeviceCode(app, codes::add);
        assertEquals(Integer.valueOf(-1), codes.poll(30, TimeUnit.SECONDS));
    }
}
