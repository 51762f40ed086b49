package com.lge.gsfs;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "com.lge.gsfs";
  public final static String BUILD_TYPE = "release";
  public final static int VERSION_CODE = 15;
  public final static String VERSION_NAME = "2.2.81";
}
