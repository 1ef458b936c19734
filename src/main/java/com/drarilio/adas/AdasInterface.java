package com.drarilio.adas;

/**
 * 全局共享的终端信息
 */
public class AdasInterface {
    // 设备码（imei）
    public static String sDeviceCode;
    // 设备唯一随机ID
    public static String sUuid;
}
