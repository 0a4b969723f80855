package com.garrobex.mobile.moviefone.eventbus;

///An empty event to show the change view of theaters button
public class ShowChangeViewTheatersButton {
    // Nothing to store
}
