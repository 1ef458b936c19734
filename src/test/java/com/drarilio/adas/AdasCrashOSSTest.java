/*
 * Uploads three logs in turn through AdasCrashOSS and checks that each arrives in the bucket as a
 * zip under log/<day>/YOUR_MERCHANT_ID, holding one entry with the log's name and text. Repeating
 * it shows the upload works on every call, not only the first, and each time the zip made next to
 * the log must be gone afterwards.
 */
package com.drarilio.adas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class AdasCrashOSSTest {
    @Test
    public void uploadsZippedLogUnderBeijingDayEachTime() throws Exception {
        Application app = TestDevice.online();
        SimpleDateFormat beijingDay = new SimpleDateFormat("yyyyMMdd", Locale.US);
        beijingDay.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        // The day is taken in Asia/Shanghai, the zone AdasUtils.unix2beijingtime formats in, so
        // near midnight it can differ from the machine's local day.
        File folder = new File(TestDevice.BUCKET, "log/" + beijingDay.format(new Date()) + "/YOUR_MERCHANT_ID");

        for (String name : new String[] {"first", "second", "third"}) {
            // nanoTime makes each log name unique, so a zip from an earlier step or run cannot
            // satisfy the check.
            File log = new File(app.getFilesDir(), "crash_" + name + "_" + System.nanoTime() + ".log");
            Files.write(log.toPath(), ("trace of " + name).getBytes(StandardCharsets.UTF_8));

            AdasCrashOSS.getInstance(app).uploadLog(log);

            try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(folder, log.getName() + ".zip")))) {
                ZipEntry entry = zip.getNextEntry();
                assertEquals(log.getName(), entry.getName());
                assertEquals("trace of " + name, new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
            // A zip beside the log, named as AdasUtils.zipFile would name it, must not remain
            // after the upload.
            assertFalse(new File(log.getPath() + ".zip").exists());
        }
    }
}
