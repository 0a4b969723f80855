package com.garrobex.mobile.moviefone.eventbus;

/**
 * Event bus to tag when the share button is clicked from the movie detail primarily
 * for the analytics.
 */
public class ShareClickedFromMovieDetail {
    // Nothing to store
    // This is just a tag to be able to differentiate share clicks
    // to register on GA. Helps with a seamless data structure.
}
