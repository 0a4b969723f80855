package com.garrobex.mobile.moviefone.eventbus;

/**
 * An event of this type is posted when the back button is pressed in the movie detail
 * page so that the MainActivity would make the bottom menu visible and enable the sort spinner.
 */
public class MovieDetailBackPressed {}
