/*
 * Stand-in for the ad-manifest CDN that RemoteManifestProvider asks:
 * GET /os/mservice/[dev/]admanifests/android/{package with '_' for '.'}/v{version}/manifest.json
 * answers the "adManifest" entry of the data for that package, when the version asked for is the
 * manifest's own; an unknown package or another version is a 404.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class AdManifestRoutes implements StubServer.Routes {

    @Override
    public void install(StubServer server) {
        server.route("/os/mservice/", exchange -> {
            // "", "os", "mservice", ["dev",] "admanifests", "android", package, "v3", "manifest.json"
            String path = exchange.getRequestURI().getPath().replaceFirst("^/os/mservice/(dev/)?", "/");
            String[] parts = path.split("/");
            JsonObject manifest = null;
            if (parts.length == 6 && parts[1].equals("admanifests") && parts[2].equals("android")
                    && parts[5].equals("manifest.json")) {
                for (Map.Entry<String, JsonElement> entry : server.data.getAsJsonObject("adManifest").entrySet()) {
                    JsonObject candidate = entry.getValue().getAsJsonObject();
                    if (entry.getKey().replace('.', '_').equals(parts[3])
                            && ("v" + candidate.get("version").getAsInt()).equals(parts[4])) {
                        manifest = candidate;
                    }
                }
            }
            if (manifest == null) {
                StubServer.send(exchange, 404, "text/plain", "not found");
            } else {
                StubServer.send(exchange, 200, "application/json", manifest.toString());
            }
        });
    }
}
