package com.garrobex.adtechhelper;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.garrobex.adtechhelper";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1050;
    public static final String VERSION_NAME = "1.5";
    // Fields from the variant
    public static final String COMMIT_DATE = "Fri Apr 10 11:14:17 2015 -0700";
    public static final String HASH = "95dc287";
}
