package com.garrobex.mobile.moviefone.eventbus;

/**
 * An event of this type is posted when the user clicks the
 * See More button on movie synopsis.
 */
public class SeeMoreClicked {
    // Nothing to store
}
