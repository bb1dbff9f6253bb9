package com.evbefen.iddk2000mono;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evbefen.iddk2000mono";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "indiaConfig";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "3.4.1";
}
