package com.garrobex.mobile.moviefone.eventbus;

//An empty event to detect the Critic Inset fragment is empty so that
// the parallax fade overlay can be set at 100%
public class CriticInsetEmpty {
    // Nothing to store
}
