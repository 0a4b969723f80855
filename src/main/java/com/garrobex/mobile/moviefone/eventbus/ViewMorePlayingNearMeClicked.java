package com.garrobex.mobile.moviefone.eventbus;

/**
 * An event to notify the cinema tickets list screen that the user has clicked view more playing near me button.
 */
public class ViewMorePlayingNearMeClicked {
    // Nothing to store.
}
