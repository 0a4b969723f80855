/*
 * Builds the list of showtimes that start within the next two hours across a list of theaters,
 * ordered by showtime string. The time window is fixed once in the constructor from the clock in
 * seconds, so an instance kept around keeps filtering against its creation time. sortByShowtimes
 * flattens theaters, movies and showtimes into PlayingNearMe entries that hold indexes back into
 * those lists. getMoviesSorted then groups the entries by time string into SuperMovie buckets and
 * emits the buckets in TreeMap key order.
 */
package com.garrobex.mobile.moviefone.utils;

import com.garrobex.mobile.moviefone.models.Movie;
import com.garrobex.mobile.moviefone.models.PlayingNearMe;
import com.garrobex.mobile.moviefone.models.Showtime;
import com.garrobex.mobile.moviefone.models.SuperMovie;
import com.garrobex.mobile.moviefone.models.Theater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ProcessPlayingNearMeMovies {

	/**
	 * Epoch seconds, compared directly against Showtime.getTimestamp values.
	 */
	long mCurrentTimestamp;
	long m2HoursMoreTimestamp;

	public ProcessPlayingNearMeMovies() {
		mCurrentTimestamp = System.currentTimeMillis() / 1000;
		// 7200 seconds is two hours; with a clock of 1000 the window is 1000 to 8200, both ends
		// inclusive.
		m2HoursMoreTimestamp = mCurrentTimestamp + 7200;
	}

	/**
	 * Keys sort as plain strings, so "10:00" comes before "9:30"; entries sharing one time keep
	 * the theater, movie, showtime order that sortByShowtimes produced.
	 */
	public List<PlayingNearMe> getMoviesSorted(List<Theater> theaters) {
		List<PlayingNearMe> playingNearMeArray = sortByShowtimes(theaters);
		SuperMovie provisionalShowtimes;
		String showtime;
		HashMap<String, SuperMovie> hashShowTimes = new HashMap<String, SuperMovie>();
		// Group the entries by their showtime string
		for (int i = 0; i < playingNearMeArray.size(); i++) {
			showtime = playingNearMeArray.get(i).getTime();

			provisionalShowtimes = hashShowTimes.get(showtime);

			// The first entry for a time creates its bucket; later entries with the same string
			// join it.
			if (provisionalShowtimes == null) {
				provisionalShowtimes = new SuperMovie();
			}

			provisionalShowtimes.addPlayingNearMe(playingNearMeArray.get(i));
			hashShowTimes.put(showtime, provisionalShowtimes);
		}

		// Copying into a TreeMap sorts the keys by natural String order; a null time string would
		// make this throw NullPointerException.
		Map mapSortedByShowtime = new TreeMap(hashShowTimes);
		List<PlayingNearMe> moviesSorted = new ArrayList<PlayingNearMe>();

		for (Iterator iterator = mapSortedByShowtime.keySet().iterator(); iterator.hasNext();) {
			String timeKey = (String) iterator.next();
			SuperMovie superMovie = (SuperMovie) mapSortedByShowtime.get(timeKey);
			moviesSorted.addAll(superMovie.getPlayingNearMeMovies());
		}
		return moviesSorted;
	}

	/**
	 * Returns entries in theater, movie, showtime nesting order without sorting; the stored
	 * indexes i, j and k let callers find the original Theater, Movie and Showtime.
	 */
	public List<PlayingNearMe> sortByShowtimes(List<Theater> theaters) {
		List<PlayingNearMe> sortedMovies = new ArrayList<PlayingNearMe>();
		for (int i = 0; i < theaters.size(); i++) {
			Theater theater = theaters.get(i);
			List<Movie> moviesFromTheater = theater.getMovies();
			for (int j = 0; j < moviesFromTheater.size(); j++) {
				Movie movie = moviesFromTheater.get(j);
				List<Showtime> showtimes = movie.getShowtimes();
				for (int k = 0; k < showtimes.size(); k++) {
					Showtime showtime = showtimes.get(k);
					// Keep only showtimes starting within the next two hours
					if (mCurrentTimestamp <= showtime.getTimestamp()
							&& m2HoursMoreTimestamp >= showtime.getTimestamp()) {
						PlayingNearMe playingNearMe = new PlayingNearMe();
						playingNearMe.setShowtimePosition(k);
						playingNearMe.setTheaterPosition(i);
						playingNearMe.setMoviePosition(j);
						playingNearMe.setTime(showtime.getTime());
						playingNearMe.setTheaterDistance(theater.getMiles());
						playingNearMe.setMovieName(movie.getTitle());
						sortedMovies.add(playingNearMe);
					}
				}
			}
		}

		return sortedMovies;
	}
}
