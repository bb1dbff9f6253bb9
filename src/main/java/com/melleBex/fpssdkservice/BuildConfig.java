package com.melleBex.fpssdkservice;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.melleBex.fpssdkservice";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 59;
  public static final String VERSION_NAME = "02.01.01-01";
  public static final String BUILD_TIME = "27-08-2024";
}
