/*
 * Checks AdasZip's two file converters. gzipDataFile must write <name>.gz that decompresses to the
 * original bytes and then delete the source. yuvFileToJpeg must turn a YV12 frame into a JPEG
 * written under the .gz name whose pixels match the frame's colours, and delete the source. The
 * 16x8 size appears only in the name cam_1_2_3_16_8_frame, so the converter has to take it from
 * there. An empty frame must give an empty output and leave its source in place.
 */
package com.drarilio.adas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AdasZipTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void gzipKeepsBytesAndRemovesSource() throws Exception {
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) {
            // i * 31 cast to a byte repeats a pattern of all 256 values, since 31 is odd.
            data[i] = (byte) (i * 31);
        }
        File file = folder.newFile("sensor.dat");
        Files.write(file.toPath(), data);

        AdasZip.gzipDataFile(file);

        try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(file.getPath() + ".gz"))) {
            assertArrayEquals(data, in.readAllBytes());
        }
        assertFalse(file.exists());
    }

    @Test
    public void yv12FrameBecomesJpegOfItsColours() throws Exception {
        // 16x8 frame: left half red (Y 81, U 90, V 240), right half blue (Y 41, U 240, V 110).
        byte[] frame = new byte[16 * 8 * 3 / 2];
        // Y plane: 128 bytes, one per pixel, row by row, with x < 8 as the left half.
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 16; x++) {
                frame[y * 16 + x] = (byte) (x < 8 ? 81 : 41);
            }
        }
        // Each chroma plane is 8x4 = 32 bytes, one sample per 2x2 pixel block; i % 8 < 4 picks the
        // left four of each 8-wide row, and V comes before U at offsets 128 and 160, the YV12
        // order, filling 192 bytes in all.
        for (int i = 0; i < 32; i++) {
            boolean left = i % 8 < 4;
            frame[128 + i] = (byte) (left ? 240 : 110); // V plane
            frame[160 + i] = (byte) (left ? 90 : 240);  // U plane
        }
        File file = folder.newFile("cam_1_2_3_16_8_frame");
        Files.write(file.toPath(), frame);

        AdasZip.yuvFileToJpeg(file);

        BufferedImage image = ImageIO.read(new File(file.getPath() + ".gz"));
        assertEquals(16, image.getWidth());
        assertEquals(8, image.getHeight());
        // Pixels (2,4) and (13,4) sit well inside each half, away from the edge where JPEG blends
        // the two colours.
        assertColour(238, 14, 14, image.getRGB(2, 4));
        assertColour(16, 15, 239, image.getRGB(13, 4));
        assertFalse(file.exists());

        File empty = folder.newFile("cam_1_2_3_16_8_empty");
        AdasZip.yuvFileToJpeg(empty);
        // The empty input gives an empty output file, and its source is kept rather than deleted.
        assertEquals(0, new File(empty.getPath() + ".gz").length());
        assertTrue(empty.exists());
    }

    private static void assertColour(int r, int g, int b, int rgb) {
        int[] actual = {(rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff};
        for (int i = 0; i < 3; i++) {
            // Each channel may differ by up to 39, allowing for JPEG loss and YUV-to-RGB rounding;
            // the message shows the actual RGB.
            assertTrue(Arrays.toString(actual), Math.abs(actual[i] - new int[] {r, g, b}[i]) < 40);
        }
    }
}
