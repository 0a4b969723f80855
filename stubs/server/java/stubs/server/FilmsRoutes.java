/*
 * Stand-in for the films API v2 that MoviefoneService reads through MoviefoneRestAdapter (its API
 * host, path prefix /v2), answered from the "movies" and "theaters" of the data:
 *   GET /v2/hub/intheaters, /v2/hub/comingsoon  ?yearFilter= &count= &sort= &page=  {"movies":[...]}
 *   GET /v2/boxoffice                            ?count= &sort= &page=  [{rank, movie, ...}]
 *   GET /v2/movie/{id}                           the movie with its cast and directors
 *   GET /v2/movie/{id}/trailers                  {"videos":{"trailers":[...],"clips":[...]}}
 *   GET /v2/movie/{id}/criticsreviews            ?page= &count=  {"numReviews", "reviews":[...]}
 *   GET /v2/search/movie/{query}                 ?count= &type= &sort=  {"movies":[...]}
 *   GET /v2/showtimes/closest                    ?zip= | lat= &lon=, distanceMi= &count= &page= &date=
 *   GET /v2/showtimes/movie                      ?movieId= &location={zip} &date= &distanceMi= &page=
 *   GET /v2/showtimes/intheaters                 ?movieId= &theaterIds=1,2 &date=
 *   GET /v2/showtimes/theater                    ?theaterId= &date=
 * Its pictures are ImageRoutes' placeholders.
 * Release dates are kept in the data as days from today, so "in theaters" and "coming soon" stay
 * true whatever the day. Each theater runs its schedule every day from today for a week, a movie
 * only from its release date on; dates are yyyyMMdd (today when left out), times HH:mm in the
 * theater's time zone. Sort is "movie-title" or "mpaa-rating"; count and page cut the list (pages
 * start at 1). An unknown movie id is a 404; a search with no match is an empty list.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Serves the films API from the JSON in server.data: install registers one handler for the /v2/
 * prefix, and handle dispatches on the path to builders that filter, sort and page the "movies",
 * "theaters" and "zipCodes" arrays. The list endpoints pass through sortMovies and page, and every
 * movie goes out through movieJson, so a movie has the same fields wherever it appears. Release
 * dates and the showtime window are worked out from LocalDate.now() on each call, so answers
 * follow the server's clock and default time zone. install must run before any request, since
 * nearly every builder reads server.data through the server field.
 */
public class FilmsRoutes implements StubServer.Routes {

    /** The days a theater's schedule is known for, from today. */
    static final int SCHEDULE_DAYS = 7;
    /** Theaters on one page of /showtimes/movie, which takes no count. */
    static final int SHOWTIMES_PAGE = 10;
    /**
     * Items per page when a request gives no count; page applies it to every list except
     * /showtimes/movie, which always passes SHOWTIMES_PAGE.
     */
    static final int DEFAULT_COUNT = 20;
    /**
     * Ascending order for the "mpaa-rating" sort; mpaaRank places any rating not listed here after
     * NC-17.
     */
    static final List<String> MPAA_ORDER = Arrays.asList("G", "PG", "PG-13", "R", "NC-17");
    /** Where the app opens a movie's pages (MovieDetailFragment adds paths to it). */
    static final String SITE = "http://www.movies.example";

    /**
     * Set by install; the data, this server's base URL and the image URLs all come through it.
     */
    private StubServer server;

    @Override
    public void install(StubServer server) {
        this.server = server;
        server.route("/v2/", this::handle);
    }

    private void handle(HttpExchange exchange) throws Exception {
        // The raw path is split before the movie id or search text is decoded, so an encoded slash
        // inside them does not split the path; runs of slashes collapse, so "/v2//movie/7" still
        // matches, and cutting "/v2" leaves a path that starts with "/".
        String path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/").substring("/v2".length());
        Map<String, String> query = StubServer.query(exchange);
        // String.split drops trailing empty strings, so "/movie/7/" splits like "/movie/7" and is
        // answered as the movie itself.
        String[] parts = path.split("/");
        // "", first, second, ...
        if (path.equals("/hub/intheaters") || path.equals("/hub/comingsoon")) {
            sendJson(exchange, hub(path.endsWith("comingsoon"), query));
        } else if (path.equals("/boxoffice")) {
            sendJson(exchange, boxOffice(query));
        } else if (parts.length >= 3 && parts[1].equals("movie") && parts.length <= 4) {
            JsonObject movie = movie(URLDecoder.decode(parts[2], "UTF-8"));
            if (movie == null) {
                StubServer.send(exchange, 404, "application/json", "{\"error\":\"movie not found\"}");
            } else if (parts.length == 3) {
                sendJson(exchange, movieJson(movie, true));
            } else if (parts[3].equals("trailers")) {
                sendJson(exchange, videos(movie));
            } else if (parts[3].equals("criticsreviews")) {
                sendJson(exchange, reviews(movie, query));
            } else {
                StubServer.send(exchange, 404, "text/plain", "not found");
            }
        } else if (parts.length == 4 && parts[1].equals("search") && parts[2].equals("movie")) {
            sendJson(exchange, search(URLDecoder.decode(parts[3], "UTF-8"), query));
        } else if (path.startsWith("/showtimes/")) {
            // The date is parsed before the path is matched, so a bad date gives 400 even on an
            // unknown /showtimes/ path.
            LocalDate date = date(query.get("date"));
            if (date == null) {
                StubServer.send(exchange, 400, "text/plain", "bad date");
                return;
            }
            JsonObject answer;
            if (path.equals("/showtimes/closest")) {
                answer = closest(query, date);
            } else if (path.equals("/showtimes/movie")) {
                answer = showtimesForMovie(query, date);
            } else if (path.equals("/showtimes/intheaters")) {
                answer = showtimesAtTheaters(query, date);
            } else if (path.equals("/showtimes/theater")) {
                answer = theaterShowtimes(query, date);
            } else {
                StubServer.send(exchange, 404, "text/plain", "not found");
                return;
            }
            // Only closest and showtimesForMovie return null, when the request names no location
            // at all; an unknown zip is a 200 with no theaters.
            if (answer == null) {
                StubServer.send(exchange, 400, "text/plain", "no location");
            } else {
                sendJson(exchange, answer);
            }
        } else {
            StubServer.send(exchange, 404, "text/plain", "not found");
        }
    }

    // ---- movie lists

    private JsonObject hub(boolean comingSoon, Map<String, String> query) {
        LocalDate today = LocalDate.now();
        boolean yearFilter = "true".equals(query.get("yearFilter"));
        List<JsonObject> movies = new ArrayList<>();
        for (JsonElement e : server.data.getAsJsonArray("movies")) {
            JsonObject movie = e.getAsJsonObject();
            LocalDate release = release(movie);
            // A movie released today or earlier is in theaters and one released after today is
            // coming soon, so the two lists never share a movie.
            if (comingSoon != release.isAfter(today)) {
                continue;
            }
            // The year filter keeps what opened, or opens, within a year of today.
            if (yearFilter && Math.abs(ChronoUnit.DAYS.between(today, release)) > 365) {
                continue;
            }
            movies.add(movie);
        }
        // Before any requested sort, in-theater movies run newest release first and coming-soon
        // ones soonest first; List.sort is stable, so a title or rating sort keeps this order
        // among ties, and any other sort value leaves it as it is.
        Comparator<JsonObject> byRelease = Comparator.comparing(FilmsRoutes::release);
        movies.sort(comingSoon ? byRelease : byRelease.reversed());
        sortMovies(movies, query.get("sort"));
        JsonObject answer = new JsonObject();
        answer.add("movies", movieArray(page(movies, query.get("count"), query.get("page"))));
        return answer;
    }

    /**
     * Builds the chart as a bare array, not an object with a "movies" key like the hub lists.
     */
    private JsonArray boxOffice(Map<String, String> query) {
        LocalDate today = LocalDate.now();
        List<JsonObject> movies = new ArrayList<>();
        for (JsonElement e : server.data.getAsJsonArray("movies")) {
            JsonObject movie = e.getAsJsonObject();
            // Only released movies with a boxOffice object are charted; gross counts a missing
            // weekend figure as 0.
            if (movie.has("boxOffice") && !release(movie).isAfter(today)) {
                movies.add(movie);
            }
        }
        // rank is each movie's position in this order, highest weekend gross first, and it stays
        // fixed even when the list is resorted for display.
        movies.sort(Comparator.comparingLong((JsonObject m) -> gross(m, "weekendGross")).reversed());
        List<JsonObject> lastWeekend = new ArrayList<>();
        for (JsonObject movie : movies) {
            // Movies with no last-weekend gross get no previousRank, so a movie new to the chart
            // carries only rank.
            if (gross(movie, "lastWeekendGross") > 0) {
                lastWeekend.add(movie);
            }
        }
        lastWeekend.sort(Comparator.comparingLong((JsonObject m) -> gross(m, "lastWeekendGross")).reversed());
        // A copy is resorted so that movies keeps the gross order that indexOf reads for rank.
        List<JsonObject> ranked = new ArrayList<>(movies);
        sortMovies(ranked, query.get("sort"));
        JsonArray answer = new JsonArray();
        for (JsonObject movie : page(ranked, query.get("count"), query.get("page"))) {
            JsonObject entry = new JsonObject();
            entry.addProperty("tmsId", movie.get("tmsId").getAsString());
            entry.addProperty("rank", movies.indexOf(movie) + 1);
            if (lastWeekend.contains(movie)) {
                entry.addProperty("previousRank", lastWeekend.indexOf(movie) + 1);
            }
            entry.addProperty("weekendGross", String.valueOf(gross(movie, "weekendGross")));
            // Whole weeks since release, counted from 1: released today is week 1, released 10
            // days ago is 10/7 + 1 = week 2.
            entry.addProperty("weekNum", ChronoUnit.DAYS.between(release(movie), today) / 7 + 1);
            entry.add("movie", movieJson(movie, false));
            answer.add(entry);
        }
        return answer;
    }

    private JsonObject search(String text, Map<String, String> query) {
        LocalDate today = LocalDate.now();
        // type is matched as a substring, so "intheaters,comingsoon" admits both kinds and a
        // missing type admits all.
        String type = query.get("type") == null ? "" : query.get("type");
        List<JsonObject> movies = new ArrayList<>();
        for (JsonElement e : server.data.getAsJsonArray("movies")) {
            JsonObject movie = e.getAsJsonObject();
            boolean released = !release(movie).isAfter(today);
            if (!type.isEmpty() && !type.contains(released ? "intheaters" : "comingsoon")) {
                continue;
            }
            // Every word asked for must be in the title.
            String title = movie.get("title").getAsString().toLowerCase(Locale.US);
            // Blank text starts false and so matches nothing; otherwise each word must occur
            // somewhere in the lowercased title, so "dark kni" finds "The Dark Knight".
            boolean matches = !text.trim().isEmpty();
            for (String word : text.toLowerCase(Locale.US).trim().split("\\s+")) {
                matches &= title.contains(word);
            }
            if (matches) {
                movies.add(movie);
            }
        }
        sortMovies(movies, query.get("sort"));
        JsonObject answer = new JsonObject();
        answer.add("movies", movieArray(page(movies, query.get("count"), query.get("page"))));
        return answer;
    }

    // ---- one movie

    private JsonObject videos(JsonObject movie) {
        JsonArray trailers = new JsonArray();
        JsonArray clips = new JsonArray();
        // Every video of a movie gets this one timestamp: midnight, in the server's default zone,
        // 60 days before release.
        long published = release(movie).minusDays(60).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        String id = movie.get("id").getAsString();
        int index = 0;
        // Videos typed "clip" go to clips and every other type to trailers, each list in data
        // order.
        for (JsonElement e : movie.getAsJsonArray("videos")) {
            JsonObject source = e.getAsJsonObject();
            // The movie id times 100 plus the 1-based position, e.g. movie 42's second video is
            // 4202; the movie id must be numeric for parseInt.
            int videoId = Integer.parseInt(id) * 100 + ++index;
            JsonObject video = new JsonObject();
            video.addProperty("id", videoId);
            video.addProperty("title", source.get("title").getAsString());
            video.addProperty("description", source.get("title").getAsString());
            video.addProperty("duration", source.get("duration").getAsString());
            video.addProperty("createdTimestamp", published);
            video.addProperty("publishTimestamp", published);
            video.addProperty("thumbnail", image("videos/" + videoId));
            video.addProperty("thumbnailOriginal", image("videos/" + videoId));
            video.addProperty("mfUrl", SITE + urls(movie).get("trailers").getAsString() + "/" + videoId);
            video.addProperty("type", source.get("type").getAsString());
            JsonArray renditions = new JsonArray();
            // Each video is offered as two mp4 renditions, at bitrates 800 and 2000, with URLs on
            // this server.
            for (int bitrate : new int[] {800, 2000}) {
                JsonObject rendition = new JsonObject();
                rendition.addProperty("url", server.url() + "/v2/videos/" + videoId + "-" + bitrate + ".mp4");
                rendition.addProperty("format", "mp4");
                rendition.addProperty("bitrate", bitrate);
                renditions.add(rendition);
            }
            video.add("renditions", renditions);
            ("clip".equals(source.get("type").getAsString()) ? clips : trailers).add(video);
        }
        JsonObject videos = new JsonObject();
        videos.add("trailers", trailers);
        videos.add("clips", clips);
        JsonObject answer = new JsonObject();
        answer.add("videos", videos);
        return answer;
    }

    private JsonObject reviews(JsonObject movie, Map<String, String> query) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : movie.getAsJsonArray("reviews")) {
            JsonObject source = e.getAsJsonObject();
            JsonObject review = new JsonObject();
            review.addProperty("critic", source.get("critic").getAsString());
            review.addProperty("publication", source.get("publication").getAsString());
            review.addProperty("quote", source.get("quote").getAsString());
            review.addProperty("score", source.get("score").getAsString());
            // The link points at the movie's reviews page with the critic's slug as the fragment.
            review.addProperty("url", SITE + urls(movie).get("reviews").getAsString() + "#" + slug(source.get("critic").getAsString()));
            all.add(review);
        }
        JsonObject answer = new JsonObject();
        // numReviews counts every review, not only the page returned, so the app can tell how many
        // pages there are.
        answer.addProperty("numReviews", all.size());
        JsonArray reviews = new JsonArray();
        for (JsonObject review : page(all, query.get("count"), query.get("page"))) {
            reviews.add(review);
        }
        answer.add("reviews", reviews);
        return answer;
    }

    // ---- showtimes

    private JsonObject closest(Map<String, String> query, LocalDate date) {
        // With neither zip nor lat/lon, origin is null and this returns null, which handle answers
        // with 400; an unknown zip also gives a null origin, but since a zip was given the reply
        // is an empty page.
        double[] origin = origin(query.get("zip"), query.get("lat"), query.get("lon"));
        if (origin == null && query.get("zip") == null) {
            return null;
        }
        List<JsonObject> near = near(origin, query.get("distanceMi"), null, date);
        JsonArray theaters = new JsonArray();
        for (JsonObject theater : page(near, query.get("count"), query.get("page"))) {
            theaters.add(theaterJson(theater, origin, date, null));
        }
        // numTheaters is the count before paging.
        return theaterPage(near.size(), theaters);
    }

    /**
     * location is read as a zip only; lat/lon are not accepted here.
     */
    private JsonObject showtimesForMovie(Map<String, String> query, LocalDate date) {
        String zip = query.get("location");
        if (zip == null) {
            return null;
        }
        double[] origin = origin(zip, null, null);
        String movieId = query.get("movieId");
        List<JsonObject> near = near(origin, query.get("distanceMi"), movieId, date);
        JsonArray theaters = new JsonArray();
        // This endpoint takes no count, so pages hold SHOWTIMES_PAGE theaters; with no movieId
        // every nearby theater is listed with all its showings.
        for (JsonObject theater : page(near, String.valueOf(SHOWTIMES_PAGE), query.get("page"))) {
            theaters.add(theaterJson(theater, origin, date, movieId));
        }
        return theaterPage(near.size(), theaters);
    }

    private JsonObject showtimesAtTheaters(Map<String, String> query, LocalDate date) {
        String movieId = query.get("movieId");
        JsonArray theaters = new JsonArray();
        // Without theaterIds the split gives one empty id that matches no theater, so the reply is
        // empty; unknown ids and theaters with nothing to show on the date are skipped, and there
        // is no miles field since there is no origin.
        String ids = query.get("theaterIds") == null ? "" : query.get("theaterIds");
        for (String id : ids.split(",")) {
            JsonObject theater = theater(id.trim());
            if (theater != null && !showings(theater, date, movieId).isEmpty()) {
                theaters.add(theaterJson(theater, null, date, movieId));
            }
        }
        return theaterPage(theaters.size(), theaters);
    }

    private JsonObject theaterShowtimes(Map<String, String> query, LocalDate date) {
        JsonObject theater = theater(query.get("theaterId"));
        JsonArray theaters = new JsonArray();
        // Unlike the other showtime endpoints, a known theater is listed even when nothing plays
        // on the date; a missing or unknown theaterId gives numTheaters 0.
        if (theater != null) {
            theaters.add(theaterJson(theater, null, date, null));
        }
        return theaterPage(theaters.size(), theaters);
    }

    /**
     * The theaters within distanceMi (30 when left out) of the origin, nearest first; with a movie
     * id, only those that show it on the date. No origin (an unknown zip) finds none.
     */
    private List<JsonObject> near(double[] origin, String distanceMi, String movieId, LocalDate date) {
        List<JsonObject> near = new ArrayList<>();
        if (origin == null) {
            return near;
        }
        // The same distance function both filters and orders, so the list comes out nearest first.
        double limit = distanceMi == null ? 30 : Double.parseDouble(distanceMi);
        for (JsonElement e : server.data.getAsJsonArray("theaters")) {
            JsonObject theater = e.getAsJsonObject();
            if (miles(origin, theater) <= limit && (movieId == null || !showings(theater, date, movieId).isEmpty())) {
                near.add(theater);
            }
        }
        near.sort(Comparator.comparingDouble(t -> miles(origin, t)));
        return near;
    }

    private static JsonObject theaterPage(int total, JsonArray theaters) {
        JsonObject answer = new JsonObject();
        answer.addProperty("numTheaters", total);
        answer.add("theaters", theaters);
        return answer;
    }

    /** A theater as the app reads it, with miles from the origin when there is one. */
    private JsonObject theaterJson(JsonObject theater, double[] origin, LocalDate date, String movieId) {
        JsonObject json = new JsonObject();
        json.addProperty("id", theater.get("id").getAsInt());
        json.addProperty("name", theater.get("name").getAsString());
        json.add("address", theater.get("address"));
        json.addProperty("telephone", theater.get("telephone").getAsString());
        json.addProperty("latitude", theater.get("latitude").getAsDouble());
        json.addProperty("longitude", theater.get("longitude").getAsDouble());
        if (origin != null) {
            json.addProperty("miles", String.format(Locale.US, "%.2f", miles(origin, theater)));
        }
        ZoneId zone = ZoneId.of(theater.get("timeZone").getAsString());
        // The short zone name follows daylight saving at noon on the asked date, e.g.
        // America/New_York gives EDT for a July date and EST for a January one.
        boolean summer = zone.getRules().isDaylightSavings(date.atTime(12, 0).atZone(zone).toInstant());
        json.addProperty("timezone", TimeZone.getTimeZone(zone).getDisplayName(summer, TimeZone.SHORT, Locale.US));
        json.addProperty("onlineTicketing", theater.get("onlineTicketing").getAsBoolean());
        // The data's ticketingId goes out under this field name.
        json.addProperty("fandangoTmsTheaterId", theater.get("ticketingId").getAsString());
        JsonArray movies = new JsonArray();
        for (JsonObject showing : showings(theater, date, movieId)) {
            JsonObject movie = movie(showing.get("movieId").getAsString());
            JsonObject movieJson = movieJson(movie, false);
            // ticketURI appears only for theaters with online ticketing and carries the theater's
            // ticketing id, the movie's fanMovieId and the date in ISO form.
            if (theater.get("onlineTicketing").getAsBoolean()) {
                movieJson.addProperty("ticketURI", SITE + "/tickets?theater=" + theater.get("ticketingId").getAsString()
                        + "&movie=" + movie.get("fanMovieId").getAsString() + "&date=" + date);
            }
            JsonArray showtimes = new JsonArray();
            for (JsonElement time : showing.getAsJsonArray("times")) {
                // Each HH:mm time is set on the asked date in the theater's own zone, so timestamp
                // is the show's instant whatever the server's zone.
                ZonedDateTime when = date.atTime(LocalTime.parse(time.getAsString())).atZone(zone);
                JsonObject showtime = new JsonObject();
                showtime.addProperty("date", date.toString());
                showtime.addProperty("time", time.getAsString());
                showtime.addProperty("timestamp", when.toEpochSecond());
                showtime.add("amenities", showing.get("amenities"));
                showtimes.add(showtime);
            }
            movieJson.add("showtimes", showtimes);
            movies.add(movieJson);
        }
        json.add("movies", movies);
        return json;
    }

    /**
     * The schedule entries of a theater that play on the date (one movie id, or all when null):
     * the schedule holds for a week from today and a movie plays from its release date on.
     */
    private List<JsonObject> showings(JsonObject theater, LocalDate date, String movieId) {
        List<JsonObject> showings = new ArrayList<>();
        LocalDate today = LocalDate.now();
        // The window runs from today through six days on: a past date, or today plus SCHEDULE_DAYS
        // or later, gives no showings.
        if (date.isBefore(today) || !date.isBefore(today.plusDays(SCHEDULE_DAYS))) {
            return showings;
        }
        for (JsonElement e : theater.getAsJsonArray("schedule")) {
            JsonObject showing = e.getAsJsonObject();
            String id = showing.get("movieId").getAsString();
            // A movie plays on a date only from its release date on, so a coming-soon movie
            // appears once the asked date reaches its release.
            if ((movieId == null || movieId.equals(id)) && !release(movie(id)).isAfter(date)) {
                showings.add(showing);
            }
        }
        return showings;
    }

    // ---- the movie JSON

    /**
     * A movie as the app reads it. The lists give no cast or directors: the app asks for the
     * movie itself for those (full).
     */
    JsonObject movieJson(JsonObject movie, boolean full) {
        String id = movie.get("id").getAsString();
        LocalDate release = release(movie);
        int minutes = movie.get("runTimeMinutes").getAsInt();
        String description = movie.get("description").getAsString();
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("slug", slug(movie.get("title").getAsString()));
        json.addProperty("tmsId", movie.get("tmsId").getAsString());
        json.addProperty("title", movie.get("title").getAsString());
        json.addProperty("fanMovieId", movie.get("fanMovieId").getAsInt());
        json.add("urls", urls(movie));
        json.addProperty("releaseYear", release.getYear());
        json.addProperty("releaseDate", release.atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
        json.addProperty("releaseDateStr", release.format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US)));
        json.addProperty("releaseDateStrShort", release.format(DateTimeFormatter.ofPattern("MM/dd", Locale.US)));
        json.addProperty("description", description);
        // The short description runs through the first period; with no period, indexOf gives -1
        // and it is empty.
        json.addProperty("descriptionSmall", description.substring(0, description.indexOf('.') + 1));
        json.addProperty("mpaaRating", movie.get("mpaaRating").getAsString());
        json.addProperty("mpaaReason", movie.get("mpaaReason").getAsString());
        JsonArray reviews = movie.getAsJsonArray("reviews");
        // The critic score is the rounded mean of the review scores, e.g. 70, 85 and 90 give 245/3
        // = 81.67, sent as "82"; a movie without reviews gets no criticRating.
        if (reviews.size() > 0) {
            int sum = 0;
            for (JsonElement review : reviews) {
                sum += review.getAsJsonObject().get("score").getAsInt();
            }
            JsonObject criticRating = new JsonObject();
            criticRating.addProperty("score", String.valueOf(Math.round((float) sum / reviews.size())));
            criticRating.addProperty("reviewCount", String.valueOf(reviews.size()));
            json.add("criticRating", criticRating);
        }
        if (movie.has("userRating")) {
            JsonObject userRating = new JsonObject();
            userRating.addProperty("score", movie.getAsJsonObject("userRating").get("score").getAsString());
            userRating.addProperty("ratingCount", movie.getAsJsonObject("userRating").get("ratingCount").getAsString());
            json.add("userRating", userRating);
        }
        // 135 minutes gives "2 hr 15 min".
        json.addProperty("runTime", (minutes / 60) + " hr " + (minutes % 60) + " min");
        json.addProperty("runTimeMinutes", String.valueOf(minutes));
        JsonArray genres = new JsonArray();
        for (JsonElement name : movie.getAsJsonArray("genres")) {
            JsonObject genre = new JsonObject();
            genre.add("name", name);
            genres.add(genre);
        }
        json.add("genres", genres);
        json.addProperty("hasVideos", movie.getAsJsonArray("videos").size() > 0);
        json.addProperty("hasNews", true);
        // True when any theater's schedule lists the movie, whatever the date or release; showings
        // is what applies those limits.
        json.addProperty("hasShowtimes", isScheduled(id));
        JsonObject images = new JsonObject();
        images.addProperty("movieposter", image("posters/" + id));
        json.add("images", images);
        json.addProperty("distributor", movie.get("distributor").getAsString());
        if (full) {
            JsonArray cast = new JsonArray();
            for (JsonElement e : movie.getAsJsonArray("cast")) {
                // The cast entry is copied before the headshot is added, so the stored data is not
                // changed by answering.
                JsonObject member = e.getAsJsonObject().deepCopy();
                JsonObject headshot = new JsonObject();
                headshot.addProperty("url", image("people/" + slug(member.get("name").getAsString())));
                member.add("headshot", headshot);
                cast.add(member);
            }
            json.add("cast", cast);
            JsonArray directors = new JsonArray();
            for (JsonElement name : movie.getAsJsonArray("directors")) {
                JsonObject director = new JsonObject();
                director.add("name", name);
                director.addProperty("image", image("people/" + slug(name.getAsString())));
                directors.add(director);
            }
            json.add("directors", directors);
        }
        return json;
    }

    private JsonArray movieArray(List<JsonObject> movies) {
        JsonArray array = new JsonArray();
        for (JsonObject movie : movies) {
            array.add(movieJson(movie, false));
        }
        return array;
    }

    private static JsonObject urls(JsonObject movie) {
        // Paths are relative to SITE, e.g. "/movies/the-dark-knight/42", and each page adds one
        // more segment such as "/reviews".
        String base = "/movies/" + slug(movie.get("title").getAsString()) + "/" + movie.get("id").getAsString();
        JsonObject urls = new JsonObject();
        urls.addProperty("base", base);
        for (String page : new String[] {"main", "showtimes", "photos", "trailers", "credits", "reviews", "news"}) {
            urls.addProperty(page, base + "/" + page);
        }
        return urls;
    }

    private boolean isScheduled(String movieId) {
        for (JsonElement theater : server.data.getAsJsonArray("theaters")) {
            for (JsonElement showing : theater.getAsJsonObject().getAsJsonArray("schedule")) {
                if (showing.getAsJsonObject().get("movieId").getAsString().equals(movieId)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- lookups and helpers

    JsonObject movie(String id) {
        // A scan comparing ids as strings; null for an unknown id, which handle turns into a 404.
        for (JsonElement e : server.data.getAsJsonArray("movies")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject theater(String id) {
        for (JsonElement e : server.data.getAsJsonArray("theaters")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The point of a zip code of the data, or of lat/lon; null for an unknown zip or neither. */
    private double[] origin(String zip, String lat, String lon) {
        // A zip wins over lat/lon even when it is unknown, which then gives null rather than
        // falling back to the coordinates.
        if (zip != null) {
            JsonObject zipCode = zipCode(server, zip);
            return zipCode == null ? null
                    : new double[] {zipCode.get("lat").getAsDouble(), zipCode.get("lng").getAsDouble()};
        }
        if (lat != null && lon != null) {
            return new double[] {Double.parseDouble(lat), Double.parseDouble(lon)};
        }
        return null;
    }

    static JsonObject zipCode(StubServer server, String zip) {
        for (JsonElement e : server.data.getAsJsonArray("zipCodes")) {
            // Only the zip asked for is trimmed; the data's zip is compared as written.
            if (e.getAsJsonObject().get("zip").getAsString().equals(zip.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static double miles(double[] origin, JsonObject theater) {
        return miles(origin[0], origin[1], theater.get("latitude").getAsDouble(), theater.get("longitude").getAsDouble());
    }

    /** Great-circle distance in miles. */
    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        // Haversine formula; 3958.8 is the earth's mean radius in miles, so the result is in
        // miles.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static LocalDate release(JsonObject movie) {
        // releaseOffsetDays counts from today: -14 was released two weeks ago, 0 opens today, a
        // positive value is still to come.
        return LocalDate.now().plusDays(movie.get("releaseOffsetDays").getAsLong());
    }

    private static long gross(JsonObject movie, String name) {
        JsonElement gross = movie.getAsJsonObject("boxOffice").get(name);
        // A missing or JSON-null figure counts as 0; the boxOffice object itself must be there.
        return gross == null || gross.isJsonNull() ? 0 : gross.getAsLong();
    }

    /** yyyyMMdd (or yyyy-M-d, month and day with or without a leading zero); today when null; null when it does not parse. */
    private static LocalDate date(String text) {
        if (text == null || text.isEmpty()) {
            return LocalDate.now();
        }
        try {
            // The pattern is picked by whether the text has a dash; any parse failure, such as
            // month 13, becomes null and so a 400.
            return LocalDate.parse(text, DateTimeFormatter.ofPattern(text.contains("-") ? "yyyy-M-d" : "yyyyMMdd"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Sorts by title or by MPAA rating (then title); any other sort keeps the order. */
    private static void sortMovies(List<JsonObject> movies, String sort) {
        Comparator<JsonObject> byTitle = Comparator.comparing(m -> m.get("title").getAsString());
        if ("movie-title".equals(sort)) {
            movies.sort(byTitle);
        } else if ("mpaa-rating".equals(sort)) {
            movies.sort(Comparator.comparingInt((JsonObject m) -> mpaaRank(m.get("mpaaRating").getAsString())).thenComparing(byTitle));
        }
    }

    private static int mpaaRank(String rating) {
        int rank = MPAA_ORDER.indexOf(rating);
        // Ratings not in MPAA_ORDER all get rank 5, after NC-17, and are ordered among themselves
        // by title.
        return rank < 0 ? MPAA_ORDER.size() : rank;
    }

    /** The page'th slice of count items (count 20 and page 1 when left out); empty past the end. */
    static <T> List<T> page(List<T> all, String count, String page) {
        int size = count == null || count.isEmpty() ? DEFAULT_COUNT : Integer.parseInt(count);
        int number = page == null || page.isEmpty() ? 1 : Integer.parseInt(page);
        // For 45 items and count 20: page 3 starts at 40 and holds 5; page 4 would start at 60, is
        // clamped to 45 and is empty; page 0 or below is clamped to the first page.
        int from = Math.min(all.size(), Math.max(0, (number - 1) * size));
        // A new list is returned, so callers can sort or change it without touching the source
        // list.
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static String slug(String text) {
        // Each run of characters other than lowercase letters and digits becomes one dash, and a
        // dash at either end is removed, e.g. "Ocean's Eleven!" gives "ocean-s-eleven".
        return text.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    /** The URL of a picture on this server. */
    String image(String name) {
        return ImageRoutes.url(server, name);
    }

    private static void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
        // Every successful answer goes out as 200 with a UTF-8 JSON content type; handle sends the
        // error replies itself.
        StubServer.send(exchange, 200, "application/json; charset=UTF-8", json.toString());
    }
}
