/*
 * Checks AdasVr's activation against the saved files under filesDir/adas: a fresh device gets a
 * uuid from the server and saves it as "uuid,...", a saved uuid is used without asking again, and
 * a saved key is removed when the recheck fails. The server refuses the key each time, so
 * getVerifyResult is expected to stay 0 and, where the bucket is watched, a new verify_partner_
 * log for the IMEI must appear. TestDevice.await gives the library's background work device time
 * until each condition holds.
 */
package com.drarilio.adas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.TextUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AdasVrTest {
    private static final File LOG_DIR = new File(TestDevice.BUCKET, "log");
    private Application app;
    private String uuidPath;
    private String keyPath;

    @Before
    public void setUp() throws Exception {
        app = TestDevice.online();
        uuidPath = app.getFilesDir() + "/adas/Uuid";
        keyPath = app.getFilesDir() + "/adas/SecretKey";
    }

    @Test
    public void uuidComesFromServerThenRefusedKeyUploadsVerifyLog() throws Exception {
        // Counted before the call, since logs from earlier tests stay in the bucket; the test
        // waits for the count to rise rather than for a fixed number.
        int logs = verifyLogCount(LOG_DIR);
        AdasVr vr = new AdasVr(app);
        vr.requestUuid();

        TestDevice.await("uuid from the server", () -> !TextUtils.isEmpty(vr.getUuid()));
        // The saved text is the uuid, a comma, then more; only that prefix is checked.
        assertTrue(AdasUtils.getLocalUuid(uuidPath).startsWith(vr.getUuid() + ","));
        TestDevice.await("verify log in the bucket", () -> verifyLogCount(LOG_DIR) > logs);
        assertEquals(0, vr.getVerifyResult());
        vr.release();
    }

    @Test
    public void savedUuidIsUsedWithoutRequest() throws Exception {
        AdasUtils.saveUuid(uuidPath, "saved-uuid,1700000000");
        int logs = verifyLogCount(LOG_DIR);
        AdasVr vr = new AdasVr(app);
        vr.requestUuid();
        assertEquals("saved-uuid", vr.getUuid());

        TestDevice.await("refused key request", () -> verifyLogCount(LOG_DIR) > logs);
        assertEquals("saved-uuid", vr.getUuid());
        // The file is unchanged, so no new uuid was fetched and written over it.
        assertEquals("saved-uuid,1700000000", AdasUtils.getLocalUuid(uuidPath));
        vr.release();
    }

    @Test
    public void savedKeyIsRefusedAndRemovedWhenRecheckFails() throws Exception {
        // Unix seconds minus 691200 (8 * 24 * 3600), so both saved stamps are eight days old.
        long eightDaysAgo = System.currentTimeMillis() / 1000 - 8 * 24 * 3600;
        AdasUtils.saveUuid(uuidPath, "saved-uuid," + eightDaysAgo);
        AdasUtils.saveSecretKey(keyPath, "some-key," + eightDaysAgo);
        AdasVr vr = new AdasVr(app);
        vr.requestUuid();
        // Checked right after requestUuid: the saved key does not count as verified even before
        // the recheck ends.
        assertEquals(0, vr.getVerifyResult());

        TestDevice.await("key file removed", () -> !new File(keyPath).exists());
        assertEquals(0, vr.getVerifyResult());
        vr.release();
    }

    private static int verifyLogCount(File dir) {
        File[] files = dir.listFiles();
        int count = 0;
        // listFiles returns null for a missing directory, which counts as zero logs;
        // subdirectories are searched recursively.
        for (File file : files == null ? new File[0] : files) {
            count += file.isDirectory() ? verifyLogCount(file)
                    : file.getName().startsWith("verify_partner_" + TestDevice.IMEI + "_") ? 1 : 0;
        }
        return count;
    }
}
