package com.example.hmo.bns;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ma.safe.bnus";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "11.1.20";
  public static final int VERSION_CODE = 110120;
}
