package com.garrobex.mobile.moviefone.eventbus;

/**
 * An event bus that sends the message to inform the main activity that the
 * zip code location has been changed. The user may still not be in the showtimes screen
 * and the user may still be accessing the search screen. In that case, the user shouldn't care
 * about the zip code updates and as a result should be treated as a sort of "no action"
 */
public class ZipCodeChanged {
    // Nothing interesting to store. This can be broadcast globally, instead of individually.
    // So there's no necessary storage here.
}
