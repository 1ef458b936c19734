/*
 * Converts capture files into compressed files beside them and deletes each source only after its
 * output is written. gzipDataFile streams any file through gzip in 512-byte chunks. yuvFileToJpeg
 * reads one YUV 4:2:0 frame whose size is parsed from the underscore-separated file name, converts
 * it from YV12 to NV21 when the build's picture format is YV12, and encodes it as JPEG at quality
 * 100. Both write to the source path plus ".gz", but only gzipDataFile's output is gzip data.
 */
package com.drarilio.adas;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.drarilio.BuildConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class AdasZip {
    // YV12转NV21图像数据格式
    private static void YV12toNV21(final byte[] input, final byte[] output, final int width, final int height) {
        // YV12 stores the Y plane, then the V plane, then the U plane, each chroma plane a quarter
        // of Y. NV21 stores Y followed by interleaved V,U pairs. Example 4x2: frameSize 8,
        // qFrameSize 2, tempFrameSize 10; output[8..11] = input[8], input[10], input[9],
        // input[11]. Both arrays need frameSize*3/2 bytes.
        final int frameSize = width * height;
        final int qFrameSize = frameSize / 4;

        final int tempFrameSize = frameSize * 5 / 4;

        System.arraycopy(input, 0, output, 0, frameSize); // Y
        for (int i = 0; i < qFrameSize; i++) {
            output[frameSize + i * 2] = input[frameSize + i];
            output[frameSize + i * 2 + 1] = input[tempFrameSize + i];
        }
    }

    public static void gzipDataFile(File file) throws IOException {
        String outputpath = file.getAbsolutePath() + ".gz";
        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
             BufferedOutputStream out = new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(outputpath)))) {
            final int size = 512;
            byte[] data = new byte[size];
            while (true) {
                int count = in.read(data, 0, size);
                if (count == -1) {
                    break;
                }

                out.write(data, 0, count);
            }
        }
        // The source is deleted only after both streams close; an IOException propagates first and
        // keeps it.
        file.delete();
    }

    public static void yuvFileToJpeg(File file) throws IOException {
        // 输入文件的格式
        final String imageFormat = BuildConfig.ADAS_VERSION_PIC;

        String outputpath = file.getAbsolutePath() + ".gz";

        String oss_image_name = file.getName();
        String[] image_name_split = oss_image_name.split("_");
        // Fields 4 and 5 of the name split on "_" are width and height, so "a_b_c_d_640_480" gives
        // 640x480. Fewer fields or non-numeric ones throw before any file is opened.
        int width = Integer.parseInt(image_name_split[4]);
        int height = Integer.parseInt(image_name_split[5]);

        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
             BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outputpath))) {
            YuvImage image = null;
            byte[] dataNV21 = new byte[width * height * 3 / 2];
            byte[] data = new byte[width * height * 3 / 2];
            // Only an empty file (read returns -1) skips conversion and leaves the source in
            // place. A short read leaves the rest of the frame buffer zero.
            if (in.read(data, 0, width * height * 3 / 2) != -1) {
                // 将yuv图像压缩为jpeg
                AdasUtils.d("yuvFileToJpeg", "yuv2jpeg");
                if (imageFormat.equals("YV12")) {
                    YV12toNV21(data, dataNV21, width, height);
                    image = new YuvImage(dataNV21, ImageFormat.NV21, width, height, null);
                } else if (imageFormat.equals("NV21")) {
                    image = new YuvImage(data, ImageFormat.NV21, width, height, null);
                }

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // 默认quality为100
                image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()),
                        100, outputStream);
                byte[] jpegData = outputStream.toByteArray();
                out.write(jpegData);
                out.flush();
                outputStream.close();
                AdasUtils.d("yuvFileToJpeg", "ok");
                // The source is deleted only after the JPEG bytes are written and flushed.
                in.close();
                out.close();
                file.delete();
            }
        }
    }
}
