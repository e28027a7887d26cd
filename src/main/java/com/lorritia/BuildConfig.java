package com.lorritia;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.lorritia.production";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 14803;
  public static final String VERSION_NAME = "1.48.3";
  public static final String SHARED_PREFS_FILE = "com.lorritia.guide";
  public static final String CAST_APP_ID = "CAST_APP_ID_PLACEHOLDER";
}
