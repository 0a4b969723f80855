package com.garrobex.mobile.moviefone.ui;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host shadows that let the platform's own TabActivity and TabHost run (Robolectric's defaults
 * replace them with a TabHost outside the view tree, with no tab widget or content frame), so
 * SimpleTabView builds its tabs as on a device. Used with @Config(shadows = ...).
 */
public class PlatformTabs {

    @Implements(TabActivity.class)
    public static class PlatformTabActivity extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class PlatformTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class PlatformTabSpec {
    }
}
