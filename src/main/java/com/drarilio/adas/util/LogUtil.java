/*
 * Forwards error messages to AdasUtils.e, logged under the tag Adas.
 */
package com.drarilio.adas.util;

import com.drarilio.adas.AdasUtils;

/**
 * 日志输出
 */
public class LogUtil {
    public static void logE(String msg) {
        AdasUtils.e(msg);
    }
}
