package com.garrobex.mobile.moviefone.eventbus;

//An empty event to hide the change view of theaters button
public class HideChangeViewTheatersButton {
    // Nothing to store
}
