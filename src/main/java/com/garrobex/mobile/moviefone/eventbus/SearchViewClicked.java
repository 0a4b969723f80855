package com.garrobex.mobile.moviefone.eventbus;

/**
 * An event bus to notify analytics to post on a GA interval on Google Analytics.
 */
public class SearchViewClicked {
    // Nothing of note to the application. Just for the analytics.
}
