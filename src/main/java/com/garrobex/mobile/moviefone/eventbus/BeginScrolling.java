package com.garrobex.mobile.moviefone.eventbus;

/**
 * An event indication that all the data has been loaded and that
 * the time to begin scrolling is near.
 */
public class BeginScrolling {
}
