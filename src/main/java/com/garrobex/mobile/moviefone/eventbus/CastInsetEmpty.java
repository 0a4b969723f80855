package com.garrobex.mobile.moviefone.eventbus;

//An empty event to detect the cast inset fragment is empty so that
// the parallax fade overlay can be set at 100%
public class CastInsetEmpty {
    // Nothing to store
}
