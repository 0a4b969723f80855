package com.garrobex.mobile.moviefone.eventbus;

// An object of this type is posted when the all the data is fetched (success and failure) to
// load data in all the fragments of the detail activity
public class ReloadDataInMovieDetail {}
