package com.garrobex.mobile.moviefone.eventbus;

//An empty event to detect the showtime inset fragment is empty so that
// the parallax fade overlay can be set at 100%
public class ShowtimeInsetEmpty {
    // Nothing to store
}
