/*
 * Stand-in for the ticketing partner's pages that FandangoActivity shows in its web view
 * (GET /link.jsp?...&t={theater}&m={movie}&d={date+time}, and /tickets?theater=...): a ticket
 * purchase service, not rebuilt. Its page names the show asked for and says that tickets cannot
 * be bought here; its one link is the purchase flow's close.
 */
package stubs.server;

import java.util.Map;

public class TicketRoutes implements StubServer.Routes {

    @Override
    public void install(StubServer server) {
        StubServer.Handler page = exchange -> {
            Map<String, String> query = StubServer.query(exchange);
            String show = query.containsKey("t")
                    ? "theater " + query.get("t") + ", movie " + query.get("m") + ", " + query.get("d")
                    : "theater " + query.get("theater");
            StubServer.send(exchange, 200, "text/html", "<html><body><p>Tickets for " + escape(show)
                    + ": ticket sales are not available here.</p><a href=\"/purchaseclose\">Back</a></body></html>");
        };
        server.route("/link.jsp", page);
        server.route("/tickets", page);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
