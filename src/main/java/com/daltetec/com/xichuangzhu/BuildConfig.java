package com.daltetec.com.xichuangzhu;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.daltetec.com.xichuangzhu";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xcz_hw";
  public static final int VERSION_CODE = 305;
  public static final String VERSION_NAME = "8.3.5";
  public static final String APP_KEY = "YOUR_APP_KEY";
}
