package com.garrobex.mobile.moviefone.eventbus;

/**
 * An event indication to begin flipping an image within a ViewFlipper.
 */
public class StartFlipping {
}
