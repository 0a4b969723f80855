package com.garrobex.mobile.moviefone;

import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * RxJava finds out whether it runs on Android by loading android.os.Build through the system
 * class loader. Under Robolectric that copy is outside the sandbox and fails to initialise, so
 * every observeOn would throw. This answers from the sandbox's Build, as a device would. Named in
 * robolectric.properties, with rx.internal.util among the instrumented packages.
 */
@Implements(className = "rx.internal.util.PlatformDependent")
public class HostRxPlatform {

    @Implementation
    protected static int resolveAndroidApiVersion() {
        return Build.VERSION.SDK_INT;
    }
}
