package com.belretix.mobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belretix.mobile";
  public static final String BUILD_TYPE = "release";
  public static final String AUTHORITY = "com.belretix.mobile.provider.MobilePakProvider";
  public static final int VERSION_CODE = 10008;
  public static final String VERSION_NAME = "Mobile-Pak 10.0.08";
  public static final String BUILD_TIME = "2026-10-01";
}
