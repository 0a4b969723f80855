package com.garrobex.mobile.moviefone.models;

/**
 * Base type for movie preview models
 */
public class MovieTrailer {
}
