/*
 * Declares the Retrofit 1 GET requests used by every proxy built in MoviefoneRestAdapter, each
 * path being resolved against that proxy's endpoint. @Path values replace the braces in the path
 * and @Query values are appended as query parameters. Methods returning Observable send the
 * request when subscribed to. Void methods with a trailing Callback run asynchronously and deliver
 * the decoded body or the failure to that callback.
 */
package com.garrobex.mobile.moviefone.apis;

import com.garrobex.mobile.moviefone.models.CastCrew;
import com.garrobex.mobile.moviefone.models.CriticReviews;
import com.garrobex.mobile.moviefone.models.GeoLoc;
import com.garrobex.mobile.moviefone.models.Movie;
import com.garrobex.mobile.moviefone.models.MovieVideos;
import com.garrobex.mobile.moviefone.models.Movies;
import com.garrobex.mobile.moviefone.models.RSS;
import com.garrobex.mobile.moviefone.models.Search;
import com.garrobex.mobile.moviefone.models.SearchZipCode;
import com.garrobex.mobile.moviefone.models.Showtimes;
import com.garrobex.mobile.moviefone.models.Theaters;
import com.garrobex.mobile.moviefone.models.TopBoxOffice;
import com.garrobex.mobile.moviefone.models.ZipcodeSearch;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface MoviefoneService {
    /**
     * Overload without count; the two-argument version below hits the same path and adds a count
     * parameter.
     */
    @GET("/hub/intheaters")
    Observable<Movies> getInTheaters(@Query("yearFilter") boolean yearFilter);

    @GET("/hub/comingsoon")
    Observable<Movies> getComingSoonMovies(@Query("yearFilter") boolean applyYearFilter);

    @GET("/boxoffice")
    Observable<Movies> getBoxOffice();

    @GET("/hub/intheaters")
    Observable<Movies> getInTheaters(@Query("yearFilter") boolean yearFilter, @Query("count") String count);

    /**
     * Callback form of the trailers request; getTrailersForMovie below is the Observable form of
     * the same path.
     */
    @GET("/movie/{movieid}/trailers")
    void getMovieTrailer(@Path("movieid") String movieId, Callback<MovieVideos> cb);

    /**
     * Distance and page are ints and are sent as their decimal text, e.g. 25 and 1 give
     * distanceMi=25&page=1.
     */
    @GET("/showtimes/movie")
    Observable<Showtimes> getShowtimesInfo(@Query("movieId") String movieId, @Query("location") String zipCode, @Query("date") String date, @Query("distanceMi") int distanceInMiles, @Query("page") int page);

    /**
     * theaterIds is one string, so the caller joins several theater ids into it before the call.
     */
    @GET("/showtimes/intheaters")
    Observable<Showtimes> getMoviesPlayingAtFavTheater(@Query("movieId") String movieId, @Query("theaterIds") String theaterIds, @Query("date") String date);

    @GET("/search/movie/{query}")
    void getSearch(@Path("query") String query, Callback<Search> cb);

    @GET("/movie/{movieid}/credits")
    Observable<CastCrew> getCastAndCrew(@Path("movieid") String movieId);

    @GET("/hub/comingsoon")
    Observable<Movies> getComingSoonMovies(@Query("yearFilter") boolean yearFilter, @Query("count") String count);

    /**
     * Callback form of the movie request; the one-argument getMovieInfo below returns an
     * Observable for the same path.
     */
    @GET("/movie/{movieid}")
    void getMovieInfo(@Path("movieid") String movieid, Callback<Movie> cb);

    @GET("/movie/{movieid}/criticsreviews")
    Observable<CriticReviews> getCriticForMovie(@Path("movieid") String movieId, @Query("page") int pageNumber, @Query("count") int count);

    /**
     * Meant for the getZipCodeSearchService proxy, whose endpoint plus this path forms the geocode
     * JSON URL; this one looks up by address text.
     */
    @GET("/geocode/json")
    void getZipcodesSearch(@Query("address") String address, @Query("sensor") boolean sensor, Callback<ZipcodeSearch> cb);

    /**
     * Same geocode path as above, but it looks up by a latlng string instead of an address.
     */
    @GET("/geocode/json")
    void getZipcodeByGeoLocation(@Query("latlng") String geoLocation, @Query("sensor") boolean sensor, Callback<ZipcodeSearch> cb);

    @GET("/showtimes/closest")
    void getTheatersByZipCode(@Query("zip") String zipCode, Callback<SearchZipCode> cb);

    /**
     * Distance and count are Strings, so the caller formats them; page stays an int.
     */
    @GET("/showtimes/closest")
    void getTheatersNearMeByZipCode(@Query("zip") String zipCode, @Query("distanceMi") String distanceInMiles, @Query("count") String numTheaters, @Query("page") int pageNumber, Callback<Theaters> cb);

    @GET("/showtimes/closest")
    void getTheatersNearMe(@Query("lat") String lat, @Query("lon") String lon, @Query("distanceMi") String distanceInMiles, @Query("count") String numTheaters, Callback<Theaters> cb);

    @GET("/showtimes/closest")
    void getTheatersNearMeWithPage(@Query("lat") String lat, @Query("lon") String lon, @Query("distanceMi") String distanceInMiles, @Query("count") String numTheaters, @Query("page") int pageNumber, Callback<Theaters> cb);

    /**
     * Same closest-showtimes path as the two methods above, with an extra date filter.
     */
    @GET("/showtimes/closest")
    void getTheatersNearMeWithPageAndDate(@Query("date") String date, @Query("lat") String lat, @Query("lon") String lon, @Query("distanceMi") String distanceInMiles, @Query("count") String numTheaters, @Query("page") int pageNumber, Callback<Theaters> cb);

    /**
     * Meant for the getLatLongFromZip proxy, whose endpoint already ends in the geocode path, so
     * only the format segment is given here.
     */
    @GET("/json")
    void getLatLongFromZip(@Query("components") String components, Callback<GeoLoc> geoCallback);

    /**
     * Same box office path as getBoxOffice, but decoded as a list of TopBoxOffice rather than
     * Movies; the no-argument overload below omits count.
     */
    @GET("/boxoffice")
    Observable<List<TopBoxOffice>> getTopBoxOffice(@Query("count") String count);

    @GET("/boxoffice")
    Observable<List<TopBoxOffice>> getTopBoxOffice();

    @GET("/showtimes/closest")
    void getPlayingNearMe(@Query("date") String date,@Query("lat") String lat, @Query("lon") String lon,
                          @Query("distanceMi") String distanceInMiles, @Query("count") String numTheaters,
                          @Query("page") int pageNumber, Callback<Theaters> theaterCallback);


    /**
     * Meant for the getMoreAolAppsService proxy, the only one built with the XML converter that
     * RSS needs.
     */
    @GET("/android-moreapps.xml")
    void getMoreAolApps(Callback<RSS> xmlCallback);


    /**
     * Sort, page and count are all passed as Strings and sent as given.
     */
    @GET("/boxoffice")
    Observable<List<TopBoxOffice>> getBoxOfficeWithSort(@Query("sort") String sortParam, @Query("page") String pageNumber, @Query("count") String countParam) ;

    @GET("/hub/comingsoon")
    Observable<Movies> getComingSoonMoviesWithSort(@Query("sort") String sortParam, @Query("page") String pageNumber, @Query("count") String countParam) ;

    @GET("/hub/intheaters")
    Observable<Movies> getInTheatersWithSort(@Query("sort") String sortParam, @Query("page") String pageNumber, @Query("count") String countParam) ;

    /**
     * The fixed count and type stay in the path, and sort is appended after them, e.g. query
     * "alien" with sort "title" requests
     * /search/movie/alien?count=20&type=intheaters-comingsoon&sort=title.
     */
    @GET("/search/movie/{query}?count=20&type=intheaters-comingsoon")
    void getSearchQuery(@Path("query") String query, @Query("sort") String sortParam, Callback<Search> searchCallback);

    /**
     * theaterId is an int here, while other methods take theater ids as Strings.
     */
    @GET("/showtimes/theater")
    void getTheaterShowTimesByDate(@Query("theaterId") int theaterId, @Query("date") String date, Callback<Theaters> cb);

    @GET("/movie/{movieid}/trailers")
    Observable<MovieVideos> getTrailersForMovie(@Path("movieid") String movieid);

    @GET("/movie/{movieid}")
    Observable<Movie> getMovieInfo(@Path("movieid") String movieid);

}
