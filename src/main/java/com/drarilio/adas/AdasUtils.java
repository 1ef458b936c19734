/*
 * Static helpers that the rest of the library calls for device, signing, file, time and logging
 * work. Most failures become defaults rather than exceptions: a missing device id or permission
 * gives "", an unreadable or missing file reads as "", and a failed write is only logged under the
 * tag Adas. getStrMd5 differs, wrapping its checked errors in IllegalStateException. The uuid and
 * secret-key helpers share writeText and readText, so both files follow the same rules.
 */
package com.drarilio.adas;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.drarilio.BuildConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 工具类：网络状态、设备码、本地文件、时间与日志
 */
public class AdasUtils {
    private static final String TAG = "Adas";

    /**
     * True only when there is an active network and it reports connected; TestDevice.offline makes
     * it false by clearing the active network.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 设备码为 imei（电话设备号），取不到时为 ""
     */
    public static String getDeviceCode(Context context) {
        // Catching SecurityException means a missing READ_PHONE_STATE permission gives the same ""
        // as a device with no id.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId();
            return deviceId == null ? "" : deviceId;
        } catch (SecurityException e) {
            e("no permission to read the device id");
            return "";
        }
    }

    public static String getStrMd5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(AdasConstants.CAHRSET_UTF8));
            // BigInteger(1, ...) reads the digest as positive so no minus sign appears, and %032x
            // left-pads with zeros so a digest with a small leading byte still gives 32 hex
            // characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 请求签名：md5(时间戳 + md5(商户号))，均为小写
     */
    public static String getSign(String time) {
        // The inner 32-character hash of the merchant id is appended to the timestamp and hashed
        // again; for time "123" the outer md5 hashes 35 characters.
        return getStrMd5(time + getStrMd5(BuildConfig.ADAS_VERSION_MERCHANTID).toLowerCase()).toLowerCase();
    }

    /**
     * 文件名使用的时间
     */
    public static String getDetailTime() {
        // Seventeen digits, year down to millisecond, in the device's default time zone.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    /**
     * The stored text format, such as "uuid,seconds" in AdasVrTest, is up to the caller; these
     * helpers only write and read it whole.
     */
    public static void saveUuid(String path, String text) {
        writeText(path, text);
    }

    public static String getLocalUuid(String path) {
        return readText(path);
    }

    public static void saveSecretKey(String path, String text) {
        writeText(path, text);
    }

    public static String getLocalSecretKey(String path) {
        return readText(path);
    }

    private static void writeText(String path, String text) {
        File file = new File(path);
        // Creates the parent directory on first save; FileOutputStream then overwrites any earlier
        // content rather than appending.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(AdasConstants.CAHRSET_UTF8));
        } catch (IOException e) {
            e("save " + path + " fail: " + e);
        }
    }

    /**
     * @return 文件内容；文件不存在或读取失败时为 ""
     */
    private static String readText(String path) {
        // FileNotFoundException is an IOException, so a file that was never saved also reads as
        // "".
        try {
            return readAll(new FileInputStream(path));
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * 激活失败时上传的信息
     */
    public static String verifyFailString(Context context, String deviceCode) {
        // Reads AdasInterface.sUuid at call time, so the text shows "null" if no uuid has been set
        // yet.
        return "verify fail" +
                "\ndeviceCode: " + deviceCode +
                "\nuuid: " + AdasInterface.sUuid +
                "\nsdkVersion: " + AdasConstants.SDK_VERSION +
                "\nversion: " + AdasConstants.VERSION +
                "\npackage: " + context.getPackageName() +
                "\nmodel: " + Build.MODEL +
                "\nandroid: " + Build.VERSION.SDK_INT +
                "\ntime: " + getDetailTime() + "\n";
    }

    /**
     * unix 秒数转为北京时间的日期 yyyyMMdd
     */
    public static String unix2beijingtime(String unixSeconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        // Seconds are multiplied by 1000 for Date, and the day is taken in Asia/Shanghai whatever
        // the device zone; a non-numeric string throws NumberFormatException from parseLong.
        return format.format(new Date(Long.parseLong(unixSeconds) * 1000));
    }

    /**
     * 将文件压缩为同目录下的 <文件名>.zip
     */
    public static File zipFile(File file) throws IOException {
        // The zip holds one entry named like the source and sits beside it; the source stays in
        // place and an existing zip of that name is overwritten.
        File zip = new File(file.getParentFile(), file.getName() + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
             FileInputStream in = new FileInputStream(file)) {
            out.putNextEntry(new ZipEntry(file.getName()));
            copy(in, out);
            out.closeEntry();
        }
        return zip;
    }

    /**
     * 读完输入流并关闭，按 UTF-8 返回文本
     */
    public static String readAll(InputStream in) throws IOException {
        // Closes the stream even when copying fails, so callers such as readText and
        // RequestManager need not close it themselves.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        return out.toString(AdasConstants.CAHRSET_UTF8);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 1 KB chunks; read returns -1 only at end of stream, and a shorter read writes
        // just the count it got.
        byte[] buffer = new byte[1024];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
