package com.garrobex.mobile.moviefone.eventbus;

/**
 * An event to exit the the view into full screen mode,
 * exiting the toolbar, actionbar, and inset fragment.
 */
public class ToolBarExit {}
