package com.garrobex.mobile.moviefone.eventbus;

/**
 * An event sent when a user clicks the Edit Theater button on
 * the movie detail screen.
 */
public class EditTheaterClicked {
}
