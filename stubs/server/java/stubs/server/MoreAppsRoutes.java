/*
 * Stand-in for the more-apps feed (GET /android-moreapps.xml): an RSS channel with one item per
 * entry of "moreApps" in the data. Each item's link opens the app's store page, and its
 * description is the icon as an img tag (a placeholder picture on this server) followed by the
 * text, as MoreAolAppsActivity splits it.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class MoreAppsRoutes implements StubServer.Routes {

    @Override
    public void install(StubServer server) {
        server.route("/android-moreapps.xml", exchange -> {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n")
                    .append("<title>More apps</title>\n<link>").append(server.url()).append("/android-moreapps.xml</link>\n")
                    .append("<description>More apps from the same maker</description>\n");
            for (JsonElement e : server.data.getAsJsonArray("moreApps")) {
                JsonObject app = e.getAsJsonObject();
                String icon = ImageRoutes.url(server, "apps/" + FilmsRoutes.slug(app.get("package").getAsString()));
                xml.append("<item>\n<title>").append(escape(app.get("title").getAsString())).append("</title>\n")
                        .append("<link>market://details?id=").append(app.get("package").getAsString()).append("</link>\n")
                        .append("<description>").append(escape("<img src=\"" + icon + "\" />" + app.get("description").getAsString()))
                        .append("</description>\n</item>\n");
            }
            xml.append("</channel>\n</rss>\n");
            StubServer.send(exchange, 200, "application/rss+xml; charset=UTF-8", xml.toString());
        });
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
