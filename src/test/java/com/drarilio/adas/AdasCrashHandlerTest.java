/*
 * Checks that the crash handler writes a log for an uncaught exception while online, writes none
 * while offline, and in both cases passes the exception on to the handler in place before init. A
 * recording handler is installed first so handed-on exceptions land in a list instead of ending
 * the test, and the original default handler is restored in finally.
 */
package com.drarilio.adas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdasCrashHandlerTest {
    @Test
    public void crashIsLoggedOnlineThenHandedOn() throws Exception {
        Application app = TestDevice.online();
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
        try {
            AdasCrashHandler.getInstance().init(app);
            // The expected log name contains the IMEI, so the shared device code is set before any
            // crash.
            AdasInterface.sDeviceCode = AdasUtils.getDeviceCode(app);
            File dir = new File(app.getFilesDir(), "adas");

            crash("online crash");
            File[] logs = dir.listFiles();
            assertEquals(1, logs.length);
            // The name must be log_sampleco_, then the IMEI, then one or more digits, ending in
            // .log.
            assertTrue(logs[0].getName().matches("log_sampleco_" + TestDevice.IMEI + "_\\d+\\.log"));
            String text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
            assertTrue(text.contains("IllegalStateException: online crash"));

            TestDevice.offline(app);
            crash("offline crash");
            // Still one file, so the offline crash was not logged, yet handedOn reaching 2 shows
            // it was still passed on.
            assertEquals(1, dir.listFiles().length);
            assertEquals(2, handedOn.size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    /**
     * join returns only after the thread's uncaught exception has gone through the default
     * handler, so the checks after crash see its effects.
     */
    private static void crash(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join();
    }
}
