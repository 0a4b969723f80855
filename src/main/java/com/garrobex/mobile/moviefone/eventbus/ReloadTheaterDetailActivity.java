package com.garrobex.mobile.moviefone.eventbus;

/**
 * An event bus to notify TheaterDetailActivity primarily to update its UI
 * during orientation change events.
 */
public class ReloadTheaterDetailActivity {
}
