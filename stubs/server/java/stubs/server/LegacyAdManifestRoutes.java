/*
 * Stand-in for the legacy ad manifest server of the core ad library (core.ads.ManifestFetcher):
 * GET /mads/admanifests?platform=android&package={package}&version=v2[&nocache=true] answers the
 * "legacyAdManifests" entry of the data for that package as JSON. A missing parameter is a 400; another
 * platform or version, or an unknown package, a 404.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.util.Map;

public class LegacyAdManifestRoutes implements StubServer.Routes {

    @Override
    public void install(StubServer server) {
        server.route("/mads/admanifests", exchange -> {
            Map<String, String> query = StubServer.query(exchange);
            String platform = query.get("platform");
            String pkg = query.get("package");
            String version = query.get("version");
            JsonObject manifests = server.data.getAsJsonObject("legacyAdManifests");
            if (platform == null || pkg == null || version == null) {
                StubServer.send(exchange, 400, "text/plain", "missing parameter");
            } else if (!platform.equals("android") || !version.equals("v2") || !manifests.has(pkg)) {
                StubServer.send(exchange, 404, "text/plain", "no manifest");
            } else {
                StubServer.send(exchange, 200, "application/json", manifests.get(pkg).toString());
            }
        });
    }
}
