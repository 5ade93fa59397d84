package com.ralratra.vms;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.ralratra.vms";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "0.5.0";
}
