package com.garrobex.mobile.moviefone.eventbus;

// An object of this type is posted when the all the data is fetched in
// MovieShowtimesFragment and updated in UI to reload the grid layout again.
public class ReloadShowTimeScreen {}
