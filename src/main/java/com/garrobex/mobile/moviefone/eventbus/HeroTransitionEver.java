package com.garrobex.mobile.moviefone.eventbus;

/**
 * An event upon which the Hero transitions should take place.
 */
public class HeroTransitionEver {}
