/*
 * Stand-in for the push registrar (SimplePush's backend): POST /registrar/register and
 * /registrar/unregister take the JSON body that Registrar sends; a well-formed one is kept and
 * answered 200, anything else 400.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushRoutes implements StubServer.Routes {

    /** Registered tokens by token, with the app id each was registered for. */
    public static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    @Override
    public void install(StubServer server) {
        server.route("/registrar/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            JsonObject body;
            try {
                body = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
            } catch (RuntimeException e) {
                body = null;
            }
            boolean wellFormed = "POST".equals(exchange.getRequestMethod()) && body != null
                    && body.has("token") && body.has("appId");
            if (!wellFormed) {
                StubServer.send(exchange, 400, "text/plain", "bad request");
            } else if (path.equals("/registrar/register")) {
                TOKENS.put(body.get("token").getAsString(), body.get("appId").getAsString());
                StubServer.send(exchange, 200, "text/plain", "");
            } else if (path.equals("/registrar/unregister")) {
                TOKENS.remove(body.get("token").getAsString());
                StubServer.send(exchange, 200, "text/plain", "");
            } else {
                StubServer.send(exchange, 404, "text/plain", "not found");
            }
        });
    }
}
