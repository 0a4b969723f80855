package com.garrobex.mobile.moviefone.eventbus;

/**
 * An event to notify the cinema tickets list screen that the user has clicked view more my theaters button.
 */
public class ViewMoreMyTheatersClicked {
    // Nothing to store
}
