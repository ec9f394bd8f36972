package com.welsavel.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_NAME = "com.welsavel.sdk:sdk-android-core";
  public static final String APPLICATION_ID = "com.welsavel.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "2.1.5";
  public static final String BUILD_ID = "XXXX";
  public static final String BUILD_GIT_HASH = "XXXX";
  public static final String BUILD_NUMBER = "1";
  public static final boolean WILL_HIDE = true;
}
