package com.garrobex.mobile.moviefone.eventbus;

/**
 * An event to notify the main activity that the grid layouts
 * should be reset due to a change in a major setting, i.e. the
 * Airing Status dialog.
 */
public class ReloadMainActivity {
}
