/*
 * Stand-in for Crashlytics (an outside crash-reporting service, not rebuilt): the kit that
 * MoviefoneApplication hands to Fabric. It reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
