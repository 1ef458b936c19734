package com.drarilio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.drarilio";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";

  // Fields from the variant
  public static final String ADAS_SDK_VERSION = "002";
  public static final String ADAS_VERSION_FILE_NAME = "sampleco";
  public static final String ADAS_VERSION_PIC = "YV12";
  public static final String ADAS_VERSION_BUSINESS = "sampleco";
  public static final String ADAS_VERSION_APP = "23.0.5";
  public static final String ADAS_VERSION_CODE = "imei";
  public static final String ADAS_VERSION_MERCHANTID = "YOUR_MERCHANT_ID";
}
