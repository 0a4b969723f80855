/*
 * Event with no fields; subscribers react to its type alone.
 */
package com.garrobex.mobile.moviefone.eventbus;

public class SynopsisInsetEmpty {}
