/*
 * Stand-in for the MapQuest geocoding service (v1) that core.util.MapQuestAPI asks:
 * GET /geocoding/v1/address?location= finds the "zipCodes" of the data by zip code or by city
 * ("City" or "City, ST"), and /geocoding/v1/reverse?lat=&lng= answers the zip code nearest to the
 * point (within 100 km). A place it does not know gets status 0 and no location (a point gets one
 * location without address fields, as MapQuest answers at sea); a missing location or an unreadable
 * point gets status 400 and MapQuest's message. The answer is gzipped when the request accepts it.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Registers two routes over the zipCodes array of the server data. The address route matches each
 * zip code by exact zip or by city with an optional state. The reverse route keeps the nearest zip
 * code by great-circle distance. Both wrap their result in answer, which builds MapQuest's info
 * envelope and gzips it when the request accepts gzip.
 */
public class MapQuestRoutes implements StubServer.Routes {

    private static final double REVERSE_RADIUS_KM = 100;

    @Override
    public void install(StubServer server) {
        JsonArray zips = server.data.getAsJsonArray("zipCodes");
        server.route("/geocoding/v1/address", exchange -> {
            // No key parameter is read, unlike MapQuest, which refuses requests that carry no
            // application key.
            String place = StubServer.query(exchange).get("location");
            if (place == null || place.trim().isEmpty()) {
                answer(exchange, 400, "Illegal argument from request: Insufficient info for location", null);
                return;
            }
            String[] parts = place.split(",");
            String city = parts[0].trim();
            String state = parts.length > 1 ? parts[1].trim() : null;
            JsonArray locations = new JsonArray();
            for (JsonElement element : zips) {
                JsonObject zip = element.getAsJsonObject();
                boolean byZip = zip.get("zip").getAsString().equals(place.trim());
                boolean byCity = zip.get("city").getAsString().equalsIgnoreCase(city)
                        && (state == null || zip.get("state").getAsString().equalsIgnoreCase(state));
                if (byZip || byCity) {
                    locations.add(location(zip, byZip ? "ZIP" : "CITY"));
                }
            }
            answer(exchange, 0, null, result("location", place, locations));
        });
        server.route("/geocoding/v1/reverse", exchange -> {
            Map<String, String> query = StubServer.query(exchange);
            double lat;
            double lng;
            try {
                lat = Double.parseDouble(query.get("lat"));
                lng = Double.parseDouble(query.get("lng"));
            } catch (RuntimeException e) {
                answer(exchange, 400, "Illegal argument from request: Invalid latLng", null);
                return;
            }
            JsonObject nearest = null;
            double nearestKm = Double.MAX_VALUE;
            for (JsonElement element : zips) {
                JsonObject zip = element.getAsJsonObject();
                double km = distanceKm(lat, lng, zip.get("lat").getAsDouble(), zip.get("lng").getAsDouble());
                if (km < nearestKm) {
                    nearest = zip;
                    nearestKm = km;
                }
            }
            JsonArray locations = new JsonArray();
            if (nearest != null && nearestKm <= REVERSE_RADIUS_KM) {
                locations.add(location(nearest, "ZIP"));
            } else {
                JsonObject none = new JsonObject();
                for (String field : new String[] {"street", "adminArea5", "adminArea3", "adminArea1", "postalCode"}) {
                    none.addProperty(field, "");
                }
                none.add("latLng", latLng(lat, lng));
                locations.add(none);
            }
            JsonObject provided = new JsonObject();
            provided.add("latLng", latLng(lat, lng));
            JsonObject result = new JsonObject();
            result.add("providedLocation", provided);
            result.add("locations", locations);
            answer(exchange, 0, null, result);
        });
    }

    private static JsonObject location(JsonObject zip, String quality) {
        JsonObject location = new JsonObject();
        location.addProperty("street", "");
        location.addProperty("adminArea5", zip.get("city").getAsString());
        location.addProperty("adminArea5Type", "City");
        location.addProperty("adminArea3", zip.get("state").getAsString());
        location.addProperty("adminArea3Type", "State");
        location.addProperty("adminArea1", zip.get("country").getAsString());
        location.addProperty("adminArea1Type", "Country");
        location.addProperty("postalCode", zip.get("zip").getAsString());
        location.addProperty("geocodeQuality", quality);
        location.add("latLng", latLng(zip.get("lat").getAsDouble(), zip.get("lng").getAsDouble()));
        return location;
    }

    private static JsonObject latLng(double lat, double lng) {
        JsonObject latLng = new JsonObject();
        latLng.addProperty("lat", lat);
        latLng.addProperty("lng", lng);
        return latLng;
    }

    private static JsonObject result(String key, String provided, JsonArray locations) {
        JsonObject providedLocation = new JsonObject();
        providedLocation.addProperty(key, provided);
        JsonObject result = new JsonObject();
        result.add("providedLocation", providedLocation);
        result.add("locations", locations);
        return result;
    }

    /** MapQuest's envelope: info.statuscode and info.messages, then the results (none on an error). */
    private static void answer(HttpExchange exchange, int statusCode, String message, JsonObject result) throws IOException {
        JsonObject info = new JsonObject();
        info.addProperty("statuscode", statusCode);
        JsonArray messages = new JsonArray();
        if (message != null) {
            messages.add(message);
        }
        info.add("messages", messages);
        JsonObject body = new JsonObject();
        body.add("info", info);
        JsonArray results = new JsonArray();
        if (result != null) {
            results.add(result);
        }
        body.add("results", results);
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept == null || !accept.contains("gzip")) {
            StubServer.send(exchange, 200, "application/json;charset=UTF-8", bytes);
            return;
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(bytes);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        exchange.sendResponseHeaders(200, zipped.size());
        try (OutputStream out = exchange.getResponseBody()) {
            zipped.writeTo(out);
        }
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
