package com.garrobex.mobile.moviefone.eventbus;

/**
 * An event indication that the view should be faded out.
 */
public class FadeOutViews {
}
