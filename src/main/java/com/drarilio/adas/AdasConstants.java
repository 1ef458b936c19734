/*
 * Holds the charset, SDK and version strings, the service endpoints that device registration and
 * log upload post to, and the field names used in those requests and responses.
 */
package com.drarilio.adas;

/**
 * 配置文件
 */

public class AdasConstants {

    /**
     * Used both to encode outgoing form bodies and to decode response bodies in
     * AdasCrashOSS.doPost.
     */
    public static final String CAHRSET_UTF8 = "UTF-8";
    public static final String SDK_VERSION = "002";
    public static final String VERSION = "23.0.5";


    //请求默认sn /mac/获取uuid
    public static final String REQUEST_UUID_URL="http://androidsdk.sdk-vendor.example:80/get_uuid";
    //测试该imei测否存在
    public static final String IMEI_TEST_URL="http://androidsdk.sdk-vendor.example:80/imei_test";
    //验证该机器码是否有接入秘钥
    public static final String VERIFY_URL = "http://androidsdk.sdk-vendor.example:80/imie_requst";
    //创建该机器码的秘钥
    public static final String CREATE_KEY_URL = "http://androidsdk.sdk-vendor.example:80/create_key";
    //获取oss的token
    public static final String UPLOAD_URL = "https://androidsdk.sdk-vendor.example:443/token_requst";


    //请求链接超时
    private static final String TIME_OUT = "time out";

    /**
     * 请求结果所有字段
     */
    public static final String STR_IMEI = "imei";
    public static final String STR_MERCHANTID = "merchantId";
    public static final String STR_TIMESTAMP = "timestamp";
    public static final String STR_RESULT = "result";
    public static final String STR_VERSION = "version";
    public static final String STR_SIGN = "sign";
    public static final String STR_SN = "sn";
    public static final String STR_UUID = "uuid";
    public static final String STR_MAC = "mac";
    /**
     * Republishes the private TIME_OUT value, so other classes read it only through this public
     * name.
     */
    public static final String STR_TIME_OUT = TIME_OUT;




}
