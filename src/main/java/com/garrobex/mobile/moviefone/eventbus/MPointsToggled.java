package com.garrobex.mobile.moviefone.eventbus;

/**
 * An event sent when the user clicks the MPoints toggle button.
 */
public class MPointsToggled {
}
