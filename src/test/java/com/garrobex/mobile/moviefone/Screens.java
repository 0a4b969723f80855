package com.garrobex.mobile.moviefone;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the app's screens as Robolectric.buildActivity does and closes, after each test, those
 * it left open: the app's event bus outlives a test, and a screen left on it would hear the next
 * test's events.
 */
public final class Screens {
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    public static <T extends Activity> ActivityController<T> build(Class<T> screen) {
        return build(screen, null);
    }

    public static <T extends Activity> ActivityController<T> build(Class<T> screen, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(screen) : Robolectric.buildActivity(screen, intent);
        OPEN.add(controller);
        return controller;
    }

    public static void closeAll() {
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            try {
                if (!OPEN.get(i).get().isDestroyed()) {
                    OPEN.get(i).close();
                }
            } catch (RuntimeException alreadyGone) {
                // A screen that a test took apart itself.
            }
        }
        OPEN.clear();
    }

    /** A control that a finger reaches: shown, laid out with a size, and holding the text the user taps. */
    public static boolean reaches(View control, String text) {
        return laidOut(control) && holds(control, text);
    }

    private static boolean laidOut(View view) {
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
    }

    private static boolean holds(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return laidOut(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
