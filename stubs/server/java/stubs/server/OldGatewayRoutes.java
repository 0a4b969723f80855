/*
 * Stand-in for the older version's servers (its transactions, through the stubs.server setting):
 * the XML gateway, the blog's news RSS, the config JSON and the ticketing partner's API (asked
 * instead of the gateway for theaters and showtimes when the config turns the partner on),
 * answered from the "movies", "theaters" and "zipCodes" of the data, with "news" and
 * "celebrities" (bio, birth date, photo captions) for what only the old screens show:
 *   GET /movies/pox/closesttheaters.xml   ?zip= | id=THEATERID, &count= &date=yyyyMMdd
 *   GET /movies/pox/closestshowtimes.xml  ?zip= &id=MOVIEID &count= &miles= &date=
 *   GET /movies/pox/comingsoon.xml        ?state=comingsoon &week=N
 *   GET /movies/pox/movie.xml             ?id=MOVIEID
 *   GET /movies/pox/moviesearch.xml       ?title= &skip= &rows=
 *   GET /movies/pox/videosAll.xml         ?format=m4v,3gp,... [&id=MOVIEID &count=]
 *   GET /movies/pox/celebrity.xml         ?id=CELEBRITYID
 *   GET /movies/pox/photos.xml            ?type=celebrity &id=CELEBRITYID &count=
 *   GET /iphone_rss.xml                   the news items, newest first
 *   GET /apps/config/cinema_app_config.json
 *   GET /api/android-showtimes.xml        ?location=ZIP &date=yyyy-MM-dd &limit=
 *   GET /api/android-theater.xml          ?theaterId= &date=yyyy-MM-dd &limit=
 *   GET /api/ios/movie-showtimes.xml      ?zip= &id=MOVIEID &count= &miles= &date=yyyy-MM-dd
 * The partner's answers are the gateway's closest theaters and closest showtimes for the same
 * request, in the same elements (the partner's own ids are tmsTheaterId and fanMovieId).
 * Theaters are the ones within miles (30 when left out) of the zip, nearest first, each with the
 * movies of its schedule released by the date; coming soon week N is the N-th week from today
 * that has openings. Coordinates go out scaled by 10^4, times as HHmm joined by "|", dates
 * (openings, birth dates) as MM/dd/yyyy, as the old code reads them. A celebrity's id is the
 * slug of the name.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class OldGatewayRoutes implements StubServer.Routes {

    static final DateTimeFormatter OPENING = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    static final DateTimeFormatter YYYYMMDD = DateTimeFormatter.ofPattern("yyyyMMdd");
    /** Where the movies', celebrities' and news pages are on the web. */
    static final String SITE = "http://www.movies.example";
    static final int[] M4V_BITRATES = {320000, 400000, 1500000};
    static final int[] GP3_BITRATES = {128000};

    private StubServer server;

    @Override
    public void install(StubServer server) {
        this.server = server;
        server.route("/movies/pox/", this::gateway);
        server.route("/api/", this::partner);
        server.route("/iphone_rss.xml", exchange -> StubServer.send(exchange, 200, "application/rss+xml", news()));
        server.route("/apps/config/cinema_app_config.json",
                exchange -> StubServer.send(exchange, 200, "application/json", server.data.get("oldAppConfig").toString()));
    }

    private void gateway(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring("/movies/pox/".length());
        Map<String, String> q = StubServer.query(exchange);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>");
        switch (path) {
            case "closesttheaters.xml":
                closestTheaters(x, q.get("zip"), q.get("id"), q.get("miles"), count(q.get("count"), 25), date(q.get("date")));
                break;
            case "closestshowtimes.xml":
                closestShowtimes(x, q, date(q.get("date")));
                break;
            case "comingsoon.xml":
                comingSoon(x, q);
                break;
            case "movie.xml":
                JsonObject movie = movie(q.get("id"));
                if (movie != null) {
                    movie(x, movie, null);
                }
                break;
            case "moviesearch.xml":
                search(x, q);
                break;
            case "videosAll.xml":
                videos(x, q);
                break;
            case "celebrity.xml":
                celebrity(x, q.get("id"));
                break;
            case "photos.xml":
                photos(x, q);
                break;
            default:
                StubServer.send(exchange, 404, "text/plain", "no such path");
                return;
        }
        StubServer.send(exchange, 200, "text/xml", x.append("</response>\n").toString());
    }

    /** The ticketing partner's API: the gateway's answers to the same requests, dates as yyyy-MM-dd. */
    private void partner(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> q = StubServer.query(exchange);
        LocalDate date = q.get("date") == null ? LocalDate.now() : LocalDate.parse(q.get("date"));
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>");
        switch (path) {
            case "android-showtimes.xml":
            case "android-theater.xml":
                closestTheaters(x, q.get("location"), q.get("theaterId"), null, count(q.get("limit"), 25), date);
                break;
            case "ios/movie-showtimes.xml":
                closestShowtimes(x, q, date);
                break;
            default:
                StubServer.send(exchange, 404, "text/plain", "no such path");
                return;
        }
        StubServer.send(exchange, 200, "text/xml", x.append("</response>\n").toString());
    }

    /** One theater by id, else the theaters near the zip, with their movies of the date. */
    private void closestTheaters(StringBuilder x, String zip, String id, String miles, int count, LocalDate date) {
        if (id != null) {
            for (JsonElement e : server.data.getAsJsonArray("theaters")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                    theater(x, e.getAsJsonObject(), null, date, null);
                }
            }
            return;
        }
        double[] origin = origin(zip);
        for (JsonObject theater : near(origin, miles, count, null, date)) {
            theater(x, theater, origin, date, null);
        }
    }

    private void closestShowtimes(StringBuilder x, Map<String, String> q, LocalDate date) {
        double[] origin = origin(q.get("zip"));
        for (JsonObject theater : near(origin, q.get("miles"), count(q.get("count"), 15), q.get("id"), date)) {
            theater(x, theater, origin, date, q.get("id"));
        }
    }

    private void comingSoon(StringBuilder x, Map<String, String> q) {
        // The upcoming movies grouped by their week from today; week N is the N-th group.
        TreeMap<Long, List<JsonObject>> weeks = new TreeMap<>();
        for (JsonElement e : server.data.getAsJsonArray("movies")) {
            long offset = e.getAsJsonObject().get("releaseOffsetDays").getAsLong();
            if (offset > 0) {
                weeks.computeIfAbsent((offset - 1) / 7, k -> new ArrayList<>()).add(e.getAsJsonObject());
            }
        }
        int week = count(q.get("week"), 0);
        int n = 1;
        for (List<JsonObject> movies : weeks.values()) {
            if (week == 0 || n++ == week) {
                for (JsonObject movie : movies) {
                    movie(x, movie, null);
                }
            }
        }
    }

    private void search(StringBuilder x, Map<String, String> q) {
        String title = q.getOrDefault("title", "").toLowerCase(Locale.US).trim();
        int skip = count(q.get("skip"), 0);
        int rows = count(q.get("rows"), 25);
        int found = 0;
        for (JsonElement e : server.data.getAsJsonArray("movies")) {
            JsonObject movie = e.getAsJsonObject();
            if (!title.isEmpty() && movie.get("title").getAsString().toLowerCase(Locale.US).contains(title)
                    && found++ >= skip && found <= skip + rows) {
                movie(x, movie, null);
            }
        }
    }

    private void videos(StringBuilder x, Map<String, String> q) {
        int count = count(q.get("count"), Integer.MAX_VALUE);
        String[] formats = q.getOrDefault("format", "m4v").split(",");
        for (JsonElement e : server.data.getAsJsonArray("movies")) {
            JsonObject movie = e.getAsJsonObject();
            if ((q.get("id") != null && !movie.get("id").getAsString().equals(q.get("id"))) || !movie.has("videos")) {
                continue;
            }
            int n = 0;
            for (JsonElement v : movie.getAsJsonArray("videos")) {
                JsonObject video = v.getAsJsonObject();
                if (!"trailer".equals(video.get("type").getAsString()) || count-- <= 0) {
                    continue;
                }
                String id = movie.get("id").getAsString() + "-" + n++;
                x.append("<video>");
                tag(x, "isTrailer", "true");
                tag(x, "movieTitle", movie.get("title").getAsString());
                tag(x, "movieId", movie.get("id").getAsString());
                tag(x, "title", video.get("title").getAsString());
                tag(x, "caption", video.get("title").getAsString() + " (" + video.get("duration").getAsString() + ")");
                tag(x, "posterUrl", image("posters/" + movie.get("id").getAsString()));
                // A rendition per bitrate of each asked format that is served (m4v, 3gp).
                for (String format : formats) {
                    int[] bitrates = "m4v".equals(format) ? M4V_BITRATES : "3gp".equals(format) ? GP3_BITRATES : new int[0];
                    for (int bitrate : bitrates) {
                        x.append("<rendition bitrate=\"").append(bitrate).append("\" type=\"").append(format).append("\">")
                                .append(esc(server.url() + "/movies/video/" + id + "-" + bitrate + "." + format + "?format=" + format))
                                .append("</rendition>");
                    }
                }
                x.append("</video>");
            }
        }
    }

    private void celebrity(StringBuilder x, String id) {
        String name = null;
        List<JsonObject> films = new ArrayList<>();
        for (JsonElement e : server.data.getAsJsonArray("movies")) {
            JsonObject movie = e.getAsJsonObject();
            for (String person : people(movie)) {
                if (slug(person).equals(id)) {
                    name = person;
                    films.add(movie);
                }
            }
        }
        if (name == null) {
            return;
        }
        JsonObject about = celebrityData(id);
        tag(x, "query", "id=" + id);
        x.append("<celebrity>");
        tag(x, "name", name);
        if (about != null) {
            tag(x, "birthDate", LocalDate.parse(about.get("birthDate").getAsString()).format(OPENING));
            tag(x, "bio", about.get("bio").getAsString());
        }
        tag(x, "image", image("people/" + id));
        for (JsonObject movie : films) {
            x.append("<movie>");
            tag(x, "title", movie.get("title").getAsString());
            tag(x, "movieId", movie.get("id").getAsString());
            tag(x, "productionYear", String.valueOf(release(movie).getYear()));
            x.append("</movie>");
        }
        x.append("</celebrity>");
    }

    private void photos(StringBuilder x, Map<String, String> q) {
        String id = q.get("id");
        JsonObject about = celebrityData(id);
        tag(x, "query", "id=" + id);
        if (about == null || !about.has("photos")) {
            return;
        }
        int count = count(q.get("count"), Integer.MAX_VALUE);
        int n = 0;
        for (JsonElement caption : about.getAsJsonArray("photos")) {
            if (n >= count) {
                break;
            }
            x.append("<photo>");
            tag(x, "source", image("photos/" + id + "-" + n++));
            tag(x, "caption", caption.getAsString());
            tag(x, "link", SITE + "/celebrity/" + id + "/photos");
            x.append("</photo>");
        }
    }

    private String news() {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel><title>News</title>");
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : server.data.getAsJsonArray("news")) {
            items.add(e.getAsJsonObject());
        }
        items.sort(Comparator.comparingInt(item -> item.get("daysAgo").getAsInt()));
        int n = 0;
        for (JsonObject item : items) {
            // dc:date as the old feed wrote it: local time followed by " 00:00".
            String date = LocalDate.now().minusDays(item.get("daysAgo").getAsInt()) + "T" + item.get("time").getAsString() + " 00:00";
            x.append("<item>");
            tag(x, "title", item.get("title").getAsString());
            tag(x, "link", SITE + "/news/" + slug(item.get("title").getAsString()));
            tag(x, "dc:date", date);
            tag(x, "dc:creator", item.get("creator").getAsString());
            tag(x, "description", item.get("description").getAsString());
            tag(x, "thumbnail", image("news/" + n++));
            x.append("</item>");
        }
        return x.append("</channel></rss>\n").toString();
    }

    /** A theater, with its movies of the date (only movieId when given), or with its showtimes of that movie. */
    private void theater(StringBuilder x, JsonObject theater, double[] origin, LocalDate date, String movieId) {
        JsonObject address = theater.getAsJsonObject("address");
        x.append("<theater>");
        tag(x, "theaterId", theater.get("id").getAsString());
        tag(x, "tmsTheaterId", theater.has("ticketingId") ? theater.get("ticketingId").getAsString() : "");
        tag(x, "title", theater.get("name").getAsString());
        tag(x, "address", address.get("street").getAsString());
        tag(x, "city", address.get("city").getAsString());
        tag(x, "state", address.get("state").getAsString());
        tag(x, "postalCode", address.get("postalCode").getAsString());
        tag(x, "phone", theater.get("telephone").getAsString());
        if (origin != null) {
            tag(x, "distance", String.format(Locale.US, "%.1f", miles(origin, theater)));
        }
        tag(x, "latitude", String.valueOf(Math.round(theater.get("latitude").getAsDouble() * 10000)));
        tag(x, "longitude", String.valueOf(Math.round(theater.get("longitude").getAsDouble() * 10000)));
        tag(x, "ticketingAvail", theater.get("onlineTicketing").getAsBoolean() ? "1" : "0");
        for (JsonObject showing : showings(theater, date, movieId)) {
            if (movieId != null) {
                for (JsonElement time : showing.getAsJsonArray("times")) {
                    tag(x, "showtime", time.getAsString().replace(":", ""));
                }
            }
            movie(x, movie(showing.get("movieId").getAsString()), showing);
            if (theater.get("onlineTicketing").getAsBoolean()) {
                // Where the theater sells tickets, the movie's ticket page there, inside its element.
                x.insert(x.length() - "</movie>".length(), "<ticketingUrl>" + SITE + "/tickets/"
                        + theater.get("id").getAsString() + "/" + showing.get("movieId").getAsString() + "</ticketingUrl>");
            }
        }
        x.append("</theater>");
    }

    /** A movie; with a showing, its times at that theater as allshowtimes. */
    private void movie(StringBuilder x, JsonObject movie, JsonObject showing) {
        String id = movie.get("id").getAsString();
        x.append("<movie>");
        tag(x, "movieId", id);
        tag(x, "fanMovieId", movie.has("fanMovieId") ? movie.get("fanMovieId").getAsString() : "");
        tag(x, "title", movie.get("title").getAsString());
        tag(x, "poster", image("posters/" + id));
        tag(x, "mpaaRating", movie.get("mpaaRating").getAsString());
        tag(x, "runTime", movie.get("runTimeMinutes").getAsString());
        tag(x, "openingDate", release(movie).format(OPENING));
        tag(x, "state", release(movie).isAfter(LocalDate.now()) ? "coming" : "playing");
        tag(x, "url", SITE + "/movie/" + slug(movie.get("title").getAsString()) + "/" + id);
        if (movie.has("reviews") && movie.getAsJsonArray("reviews").size() > 0) {
            int sum = 0;
            for (JsonElement review : movie.getAsJsonArray("reviews")) {
                sum += review.getAsJsonObject().get("score").getAsInt();
            }
            tag(x, "avgMetaCriticRating", String.valueOf(sum / movie.getAsJsonArray("reviews").size()));
        }
        tag(x, "synopsis", movie.get("description").getAsString());
        if (movie.has("genres")) {
            for (JsonElement genre : movie.getAsJsonArray("genres")) {
                tag(x, "genre", genre.getAsString());
            }
        }
        if (movie.has("cast")) {
            for (JsonElement member : movie.getAsJsonArray("cast")) {
                person(x, "selectedStar", member.getAsJsonObject().get("name").getAsString());
            }
        }
        if (movie.has("directors")) {
            for (JsonElement director : movie.getAsJsonArray("directors")) {
                person(x, "selectedDirector", director.getAsString());
            }
        }
        if (showing != null) {
            StringBuilder times = new StringBuilder();
            for (JsonElement time : showing.getAsJsonArray("times")) {
                times.append(times.length() == 0 ? "" : "|").append(time.getAsString().replace(":", ""));
            }
            tag(x, "allshowtimes", times.toString());
        }
        x.append("</movie>");
    }

    private void person(StringBuilder x, String element, String name) {
        String id = slug(name);
        x.append('<').append(element).append(" id=\"").append(id).append("\" href=\"")
                .append(esc(SITE + "/celebrity/" + id)).append("\">").append(esc(name))
                .append("</").append(element).append('>');
    }

    private List<String> people(JsonObject movie) {
        List<String> people = new ArrayList<>();
        if (movie.has("cast")) {
            for (JsonElement member : movie.getAsJsonArray("cast")) {
                people.add(member.getAsJsonObject().get("name").getAsString());
            }
        }
        if (movie.has("directors")) {
            for (JsonElement director : movie.getAsJsonArray("directors")) {
                people.add(director.getAsString());
            }
        }
        return people;
    }

    private JsonObject celebrityData(String id) {
        for (JsonElement e : server.data.getAsJsonArray("celebrities")) {
            if (slug(e.getAsJsonObject().get("name").getAsString()).equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The theaters within miles of the origin, nearest first, at most count; with a movie, those showing it. */
    private List<JsonObject> near(double[] origin, String miles, int count, String movieId, LocalDate date) {
        List<JsonObject> near = new ArrayList<>();
        if (origin == null) {
            return near;
        }
        double limit = miles == null ? 30 : Double.parseDouble(miles);
        for (JsonElement e : server.data.getAsJsonArray("theaters")) {
            JsonObject theater = e.getAsJsonObject();
            if (miles(origin, theater) <= limit && (movieId == null || !showings(theater, date, movieId).isEmpty())) {
                near.add(theater);
            }
        }
        near.sort(Comparator.comparingDouble(theater -> miles(origin, theater)));
        return near.size() > count ? near.subList(0, count) : near;
    }

    /** The schedule entries of a theater for movies released by the date (only movieId when given). */
    private List<JsonObject> showings(JsonObject theater, LocalDate date, String movieId) {
        List<JsonObject> showings = new ArrayList<>();
        for (JsonElement e : theater.getAsJsonArray("schedule")) {
            JsonObject showing = e.getAsJsonObject();
            JsonObject movie = movie(showing.get("movieId").getAsString());
            if (movie != null && !release(movie).isAfter(date)
                    && (movieId == null || movieId.equals(showing.get("movieId").getAsString()))) {
                showings.add(showing);
            }
        }
        return showings;
    }

    private JsonObject movie(String id) {
        for (JsonElement e : server.data.getAsJsonArray("movies")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private double[] origin(String zip) {
        for (JsonElement e : server.data.getAsJsonArray("zipCodes")) {
            JsonObject z = e.getAsJsonObject();
            if (z.get("zip").getAsString().equals(zip)) {
                return new double[] {z.get("lat").getAsDouble(), z.get("lng").getAsDouble()};
            }
        }
        return null;
    }

    static double miles(double[] origin, JsonObject theater) {
        double lat1 = Math.toRadians(origin[0]);
        double lat2 = Math.toRadians(theater.get("latitude").getAsDouble());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(theater.get("longitude").getAsDouble() - origin[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static LocalDate release(JsonObject movie) {
        return LocalDate.now().plusDays(movie.get("releaseOffsetDays").getAsLong());
    }

    static LocalDate date(String yyyyMMdd) {
        return yyyyMMdd == null || yyyyMMdd.isEmpty() ? LocalDate.now() : LocalDate.parse(yyyyMMdd, YYYYMMDD);
    }

    static int count(String value, int otherwise) {
        return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
    }

    static String slug(String text) {
        return text.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    /** The server's picture URLs (a placeholder for each). */
    private String image(String name) {
        return ImageRoutes.url(server, name);
    }

    static void tag(StringBuilder x, String name, String text) {
        x.append('<').append(name).append('>').append(esc(text)).append("</").append(name).append('>');
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
