package com.garrobex.mobile.moviefone.eventbus;

//An empty event to detect the trailer inset fragment is empty or not so that
// the parallax change in overlay to 100% fade out to a solid color
public class TrailerInsetEmpty {
    // Nothing to store
}
