package com.garrobex.mobile.moviefone.eventbus;

/**
 * An event for MainActivity to know that the theater, and thus
 * the grid layout needs to be reloaded.
 */
public class MyTheaterAdded {}
