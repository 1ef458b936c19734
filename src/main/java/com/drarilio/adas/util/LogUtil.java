package com.drarilio.adas.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {
    private static final String TAG = "Adas";

    public static void logE(String msg) {
        Log.e(TAG, msg);
    }
}
