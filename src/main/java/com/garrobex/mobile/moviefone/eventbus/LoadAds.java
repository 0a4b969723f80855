/*
 * Event with no payload; posting an instance is the whole signal.
 */
package com.garrobex.mobile.moviefone.eventbus;

public class LoadAds {

    public LoadAds(){}
}
