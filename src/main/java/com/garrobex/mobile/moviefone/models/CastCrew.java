package com.garrobex.mobile.moviefone.models;

/**
 * The answer of /movie/{movieid}/credits. No screen reads it: the cast and directors come with the
 * movie itself (Movie.getCast and Movie.getDirectors).
 */
public class CastCrew {
}
