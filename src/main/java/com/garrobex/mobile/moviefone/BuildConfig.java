package com.garrobex.mobile.moviefone;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garrobex.mobile.moviefone";
  public static final String BUILD_TYPE = "unsignedRelease";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 320;
  public static final String VERSION_NAME = "3.0.1";
  // Fields from build type: unsignedRelease
  public static final String GIT_SHAI = "b2f7af6";
}
