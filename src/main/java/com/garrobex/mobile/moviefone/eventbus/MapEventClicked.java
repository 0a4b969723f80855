package com.garrobex.mobile.moviefone.eventbus;

// An object of this type is posted to inform the MyTheaterFragment to update the map
// with the info just edited by the user. Used mainly in the settings screen.
// Empty as all the info that is necessary is fetched from
// the shared preferences of the application.
public class MapEventClicked {}
