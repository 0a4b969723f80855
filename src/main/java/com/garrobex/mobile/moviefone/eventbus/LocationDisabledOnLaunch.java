package com.garrobex.mobile.moviefone.eventbus;

//Location disabled on Launch
public class LocationDisabledOnLaunch {
    //Nothing to store to indicate that location is disabled on launch up search happens.
}
