/*
 * Stand-in for the app-config service that PWAppKitAPI asks:
 * GET /appkit/config/{package}/{env}/{store}.plist answers the "appConfig" entry of the data for
 * that package as a plist dictionary, with the environment and store it was asked for; an unknown
 * package, environment or store is a 404.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import xmlwise.Plist;

public class AppConfigRoutes implements StubServer.Routes {

    private static final List<String> ENVIRONMENTS = Arrays.asList("dev", "stage", "prod");
    private static final List<String> STORES = Arrays.asList("android", "amazon");

    @Override
    public void install(StubServer server) {
        server.route("/appkit/config/", exchange -> {
            String[] parts = exchange.getRequestURI().getPath().split("/");
            // "", "appkit", "config", package, env, store.plist
            JsonObject configs = server.data.getAsJsonObject("appConfig");
            if (parts.length != 6 || !parts[5].endsWith(".plist") || !configs.has(parts[3])
                    || !ENVIRONMENTS.contains(parts[4]) || !STORES.contains(parts[5].replace(".plist", ""))) {
                StubServer.send(exchange, 404, "text/plain", "not found");
                return;
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> config = new Gson().fromJson(configs.get(parts[3]), Map.class);
            // Gson reads every JSON number as a double; the plist keeps whole numbers as integers.
            for (Map.Entry<String, Object> entry : config.entrySet()) {
                entry.setValue(wholeNumbers(entry.getValue()));
            }
            config.put("environment", parts[4]);
            config.put("store", parts[5].replace(".plist", ""));
            StubServer.send(exchange, 200, "application/xml", Plist.toXml(config));
        });
    }

    @SuppressWarnings("unchecked")
    private static Object wholeNumbers(Object value) {
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return ((Double) value).intValue();
        }
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                entry.setValue(wholeNumbers(entry.getValue()));
            }
        }
        return value;
    }
}
