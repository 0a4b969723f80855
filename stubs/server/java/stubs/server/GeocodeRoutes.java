/*
 * Stand-in for Google's geocoding JSON (GET /maps/api/geocode/json), answered from the "zipCodes"
 * of the data:
 *   address={zip}, or components=postal_code:{zip}: the zip code's postal_code result;
 *   address={city}[, ...], or components=locality:{city}: the city's locality result, at the
 *     middle of its zip codes;
 *   latlng={lat},{lng}: the nearest zip code within 25 miles, as a postal_code result, then its
 *     city's locality result and its state's administrative_area_level_1 result.
 * No match is status ZERO_RESULTS with no results; no address, components or latlng is
 * INVALID_REQUEST. The sensor parameter is ignored.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves one JSON route that answers geocoding queries from the zipCodes array of the shared
 * server data, keeping the server from install so every lookup can reach it. A latlng query goes
 * through nearest and then builds a zip, city and state result. A components filter takes
 * precedence over address and goes through byComponents, otherwise byAddress is used. Each result
 * is assembled by result from components made by component and addPlace.
 */
public class GeocodeRoutes implements StubServer.Routes {

    /** How far from a zip code's middle a reverse-geocoded point may be. */
    static final double REVERSE_MILES = 25;

    private StubServer server;

    @Override
    public void install(StubServer server) {
        this.server = server;
        // No key parameter is read, unlike Google's geocoding service, which answers
        // REQUEST_DENIED without a valid key.
        server.route("/maps/api/geocode/json", exchange -> {
            Map<String, String> query = StubServer.query(exchange);
            JsonArray results = new JsonArray();
            String status;
            if (query.containsKey("latlng")) {
                String[] point = query.get("latlng").split(",");
                JsonObject zip = nearest(Double.parseDouble(point[0].trim()), Double.parseDouble(point[1].trim()));
                if (zip != null) {
                    results.add(zipResult(zip));
                    results.add(cityResult(zip.get("city").getAsString()));
                    results.add(stateResult(zip.get("state").getAsString()));
                }
                status = results.size() > 0 ? "OK" : "ZERO_RESULTS";
            } else if (query.containsKey("address") || query.containsKey("components")) {
                JsonObject result = query.containsKey("components") ? byComponents(query.get("components"))
                        : byAddress(query.get("address"));
                if (result != null) {
                    results.add(result);
                }
                status = results.size() > 0 ? "OK" : "ZERO_RESULTS";
            } else {
                status = "INVALID_REQUEST";
            }
            JsonObject answer = new JsonObject();
            answer.add("results", results);
            answer.addProperty("status", status);
            StubServer.send(exchange, 200, "application/json; charset=UTF-8", answer.toString());
        });
    }

    /** A zip code (all digits) or a city name, which may be followed by ", state". */
    private JsonObject byAddress(String address) {
        String text = address.trim();
        if (text.matches("\\d+")) {
            JsonObject zip = FilmsRoutes.zipCode(server, text);
            return zip == null ? null : zipResult(zip);
        }
        return cityResult(text.split(",")[0].trim());
    }

    /** Filters such as "postal_code:10001" or "locality:New York", joined with "|". */
    private JsonObject byComponents(String components) {
        for (String component : components.split("\\|")) {
            String[] pair = component.split(":", 2);
            if (pair.length == 2 && pair[0].equals("postal_code")) {
                JsonObject zip = FilmsRoutes.zipCode(server, pair[1]);
                return zip == null ? null : zipResult(zip);
            }
            if (pair.length == 2 && pair[0].equals("locality")) {
                return cityResult(pair[1].trim());
            }
        }
        return null;
    }

    private JsonObject nearest(double lat, double lng) {
        JsonObject nearest = null;
        double best = REVERSE_MILES;
        for (JsonElement e : server.data.getAsJsonArray("zipCodes")) {
            JsonObject zip = e.getAsJsonObject();
            double miles = FilmsRoutes.miles(lat, lng, zip.get("lat").getAsDouble(), zip.get("lng").getAsDouble());
            if (miles <= best) {
                best = miles;
                nearest = zip;
            }
        }
        return nearest;
    }

    private JsonObject zipResult(JsonObject zip) {
        JsonArray components = new JsonArray();
        components.add(component(zip.get("zip").getAsString(), zip.get("zip").getAsString(), "postal_code"));
        addPlace(components, zip);
        return result(components, zip.get("city").getAsString() + ", " + zip.get("state").getAsString() + " "
                        + zip.get("zip").getAsString() + ", USA",
                zip.get("lat").getAsDouble(), zip.get("lng").getAsDouble(), "postal_code");
    }

    /** The city's result, at the middle of its zip codes; null for a city not in the data. */
    private JsonObject cityResult(String city) {
        List<JsonObject> zips = new ArrayList<>();
        double lat = 0;
        double lng = 0;
        for (JsonElement e : server.data.getAsJsonArray("zipCodes")) {
            JsonObject zip = e.getAsJsonObject();
            if (zip.get("city").getAsString().toLowerCase(Locale.US).equals(city.toLowerCase(Locale.US))) {
                zips.add(zip);
                lat += zip.get("lat").getAsDouble();
                lng += zip.get("lng").getAsDouble();
            }
        }
        if (zips.isEmpty()) {
            return null;
        }
        JsonObject first = zips.get(0);
        JsonArray components = new JsonArray();
        addPlace(components, first);
        JsonObject result = result(components, first.get("city").getAsString() + ", " + first.get("state").getAsString() + ", USA",
                lat / zips.size(), lng / zips.size(), "locality");
        result.getAsJsonArray("types").add("political");
        return result;
    }

    /** The state's result, at the middle of its zip codes. */
    private JsonObject stateResult(String state) {
        JsonObject first = null;
        int count = 0;
        double lat = 0;
        double lng = 0;
        for (JsonElement e : server.data.getAsJsonArray("zipCodes")) {
            JsonObject zip = e.getAsJsonObject();
            if (zip.get("state").getAsString().equals(state)) {
                first = first == null ? zip : first;
                count++;
                lat += zip.get("lat").getAsDouble();
                lng += zip.get("lng").getAsDouble();
            }
        }
        JsonArray components = new JsonArray();
        components.add(component(first.get("stateName").getAsString(), state, "administrative_area_level_1", "political"));
        components.add(component(first.get("countryName").getAsString(), first.get("country").getAsString(), "country", "political"));
        JsonObject result = result(components, first.get("stateName").getAsString() + ", USA", lat / count, lng / count,
                "administrative_area_level_1");
        result.getAsJsonArray("types").add("political");
        return result;
    }

    /** The city, state and country components of a zip code. */
    private static void addPlace(JsonArray components, JsonObject zip) {
        components.add(component(zip.get("city").getAsString(), zip.get("city").getAsString(), "locality", "political"));
        components.add(component(zip.get("stateName").getAsString(), zip.get("state").getAsString(),
                "administrative_area_level_1", "political"));
        components.add(component(zip.get("countryName").getAsString(), zip.get("country").getAsString(), "country", "political"));
    }

    private static JsonObject component(String longName, String shortName, String... types) {
        JsonObject component = new JsonObject();
        component.addProperty("long_name", longName);
        component.addProperty("short_name", shortName);
        component.add("types", strings(types));
        return component;
    }

    /**
     * Every result here has location_type APPROXIMATE and carries no viewport or place_id, unlike
     * Google's results, which include both.
     */
    private static JsonObject result(JsonArray components, String formatted, double lat, double lng, String type) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", lat);
        location.addProperty("lng", lng);
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        geometry.addProperty("location_type", "APPROXIMATE");
        JsonObject result = new JsonObject();
        result.add("address_components", components);
        result.addProperty("formatted_address", formatted);
        result.add("geometry", geometry);
        result.add("types", strings(type));
        return result;
    }

    private static JsonArray strings(String... values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }
}
