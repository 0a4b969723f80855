/*
 * Holds shared string constants: a package name, a preference key and file name, path pieces for a
 * package's data and shared-preferences directories, and device-name strings.
 */
package com.garrobex.mobile.core;

public class Constants {
    
    public static final String AIM_PACKAGE_NAME = "com.garrobex.mobile.aim";

    public static String FIRST_TIME_APP_LAUNCH_ELIGIBLE = "FIRST_TIME_APP_LAUNCHED_ELIGIBLE";
    
    public static final String METRICS_PREFS_NAME = "MetricsPrefs";
    
    public static String PATH_DATA_PACKAGE = "/data/data/";
    
    public static String PATH_SHARED_PREFS = "/shared_prefs";
    
    public static String STR_DEVICE_AMAZON = "amazon";
    
    public static String STR_DEVICE_KINDLE_FIRE = "Kindle Fire";
    
}
