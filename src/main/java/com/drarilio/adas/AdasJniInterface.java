/*
 * Loads the native adas library when the class is first used, then exposes its key check and
 * secure code.
 */
package com.drarilio.adas;

import android.content.Context;

/**
 * 本地库接口：激活码验证与安全码
 */
public class AdasJniInterface {
    static {
        System.loadLibrary("adas");
    }

    /**
     * @return 1 验证通过，其他为失败
     */
    public static native int verifySecretKey(Context context, String key, String partner);

    public static native String getSecureCode();
}
