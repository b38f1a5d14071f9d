package com.selrorio.ss1;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.selrorio.ss1";
  public static final String BUILD_TYPE = "internal";
  public static final String FLAVOR = "googleGamehouse";
  public static final int VERSION_CODE = 141;
  public static final String VERSION_NAME = "1.0.8.11";
}
