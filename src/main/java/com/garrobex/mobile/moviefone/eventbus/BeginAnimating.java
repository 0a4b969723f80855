package com.garrobex.mobile.moviefone.eventbus;

/**
 * An event indication that the animations should begin.
 */
public class BeginAnimating {
}
