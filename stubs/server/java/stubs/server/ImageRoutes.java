/*
 * Stand-in for the picture hosts and the DIMS image resizers that the two image loaders ask:
 * GET /pictures/{name} is a plain placeholder picture (a 120x180 PNG of one colour, taken from the
 * name, so pictures tell apart), with an Expires header a day ahead. The resizers, /dims-global/dims3/GLOB/resize/{W}x{H}/{url} and the
 * signed /dims-global/dims4/GLOB/{signature}/{expires}/resize/{W}x{H}/{url}, fetch the picture at
 * {url} from this server (its path and query; the host is replaced as the stubs.server setting
 * does) and answer it scaled to W x H as a PNG (an empty side keeps the proportions). A picture it
 * cannot fetch is a 404, a signed URL whose expiry time (ms) has passed a 403.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ImageRoutes implements StubServer.Routes {

    private static final Pattern DIMS3 = Pattern.compile("^/dims-global/dims3/GLOB/resize/(\\d*)x(\\d*)/(.+)$");
    private static final Pattern DIMS4 = Pattern.compile("^/dims-global/dims4/GLOB/[0-9a-f]+/(\\d+)/resize/(\\d*)x(\\d*)/(.+)$");

    private static final Pattern ADDRESS = Pattern.compile("^[a-zA-Z]+:/+[^/]+(/.*)$");

    @Override
    public void install(StubServer server) {
        server.route("/pictures/", exchange -> {
            BufferedImage picture = new BufferedImage(120, 180, BufferedImage.TYPE_INT_RGB);
            int colour = 0x404040 | (exchange.getRequestURI().getPath().hashCode() & 0xbfbfbf);
            for (int y = 0; y < picture.getHeight(); y++) {
                for (int x = 0; x < picture.getWidth(); x++) {
                    picture.setRGB(x, y, colour);
                }
            }
            // Pictures may be kept for a day.
            exchange.getResponseHeaders().set("Expires", DateTimeFormatter.RFC_1123_DATE_TIME
                    .format(ZonedDateTime.now(ZoneOffset.UTC).plusDays(1)));
            StubServer.send(exchange, 200, "image/png", png(picture));
        });
        server.route("/dims-global/", exchange -> {
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            String target = path + (query == null ? "" : "?" + query);
            Matcher v3 = DIMS3.matcher(target);
            Matcher v4 = DIMS4.matcher(target);
            if (v4.matches() && Long.parseLong(v4.group(1)) < System.currentTimeMillis()) {
                StubServer.send(exchange, 403, "text/plain", "expired");
            } else if (v3.matches()) {
                resize(server, exchange, v3.group(1), v3.group(2), v3.group(3));
            } else if (v4.matches()) {
                resize(server, exchange, v4.group(2), v4.group(3), v4.group(4));
            } else {
                StubServer.send(exchange, 404, "text/plain", "not found");
            }
        });
    }

    /** The URL of the placeholder picture called name on this server. */
    static String url(StubServer server, String name) {
        return server.url() + "/pictures/" + name + ".png";
    }

    private static void resize(StubServer server, HttpExchange exchange, String width, String height, String url)
            throws IOException {
        BufferedImage original = fetch(server, url);
        if (original == null) {
            StubServer.send(exchange, 404, "text/plain", "not found");
            return;
        }
        int w = width.isEmpty() ? 0 : Integer.parseInt(width);
        int h = height.isEmpty() ? 0 : Integer.parseInt(height);
        if (w == 0 && h == 0) {
            w = original.getWidth();
            h = original.getHeight();
        } else if (w == 0) {
            w = Math.max(1, original.getWidth() * h / original.getHeight());
        } else if (h == 0) {
            h = Math.max(1, original.getHeight() * w / original.getWidth());
        }
        BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                scaled.setRGB(x, y, original.getRGB(x * original.getWidth() / w, y * original.getHeight() / h));
            }
        }
        StubServer.send(exchange, 200, "image/png", png(scaled));
    }

    /** The picture at the URL's path and query on this server, or null. */
    private static BufferedImage fetch(StubServer server, String url) {
        try {
            // The client may have folded the "//" after the scheme into one slash.
            Matcher address = ADDRESS.matcher(url);
            if (!address.matches()) {
                return null;
            }
            String local = server.url() + address.group(1);
            HttpURLConnection connection = (HttpURLConnection) new URL(local).openConnection();
            try {
                if (connection.getResponseCode() != 200) {
                    return null;
                }
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    return ImageIO.read(new ByteArrayInputStream(bytes.toByteArray()));
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
