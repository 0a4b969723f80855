/*
 * Stand-in for the social service behind the older version's sign-in SDK (the stand-in
 * com.garrobex.mobile.facebook in stubs/java): one account, with its friends, from data's "social";
 * their pictures are ImageRoutes' placeholders. POST /oauth/access_token issues a token for that
 * account; every other path wants a token it issued, else answers 400 with an error object, as it
 * does for a request it cannot serve. GET /me and /me/friends answer the account and its friends
 * (the fields asked for, and the id); POST /me/events keeps a new event and answers its id;
 * /method/events.invite adds friends to a kept event; /dialog/stream.publish keeps a post whose
 * attachment is JSON and answers its id.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SocialRoutes implements StubServer.Routes {

    public static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
    /** Events by id: the parameters they were created with, and "invitees" (uids, comma-separated). */
    public static final Map<String, Map<String, String>> EVENTS = new ConcurrentHashMap<>();
    /** Posts by id: the parameters they were published with. */
    public static final Map<String, Map<String, String>> POSTS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private StubServer server;

    @Override
    public void install(StubServer server) {
        this.server = server;
        server.route("/oauth/access_token", exchange -> {
            Map<String, String> params = params(exchange);
            if (params.getOrDefault("client_id", "").isEmpty()) {
                error(exchange, "Missing client_id", 101);
                return;
            }
            String token = UUID.randomUUID().toString();
            TOKENS.add(token);
            answer(exchange, "access_token", token);
        });
        server.route("/me", exchange -> {
            Map<String, String> params = signedIn(exchange);
            String path = exchange.getRequestURI().getPath();
            boolean post = "POST".equals(exchange.getRequestMethod());
            if (params == null) {
                return;
            } else if (path.equals("/me") && !post) {
                StubServer.send(exchange, 200, "application/json", person(account(), params.get("fields")).toString());
            } else if (path.equals("/me/friends") && !post) {
                JsonArray friends = new JsonArray();
                for (JsonElement friend : social().getAsJsonArray("friends")) {
                    friends.add(person(friend.getAsJsonObject(), params.get("fields")));
                }
                JsonObject answer = new JsonObject();
                answer.add("data", friends);
                StubServer.send(exchange, 200, "application/json", answer.toString());
            } else if (path.equals("/me/events") && post && params.containsKey("name") && params.containsKey("start_time")) {
                String id = String.valueOf(NEXT_ID.getAndIncrement());
                params.put("invitees", "");
                EVENTS.put(id, params);
                answer(exchange, "id", id);
            } else {
                error(exchange, "Unsupported request " + path, 100);
            }
        });
        server.route("/method/events.invite", exchange -> {
            Map<String, String> params = signedIn(exchange);
            if (params == null) {
                return;
            }
            Map<String, String> event = EVENTS.get(params.getOrDefault("eid", ""));
            String uids = params.getOrDefault("uids", "");
            if (event == null) {
                error(exchange, "Unknown event", 100);
            } else if (uids.isEmpty() || !friendIds().containsAll(Arrays.asList(uids.split(",")))) {
                error(exchange, "Invitees must be friends", 100);
            } else {
                event.put("invitees", event.get("invitees").isEmpty() ? uids : event.get("invitees") + "," + uids);
                StubServer.send(exchange, 200, "application/json", "true");
            }
        });
        server.route("/dialog/stream.publish", exchange -> {
            Map<String, String> params = signedIn(exchange);
            if (params == null) {
                return;
            }
            try {
                JsonParser.parseString(params.getOrDefault("attachment", "")).getAsJsonObject();
            } catch (RuntimeException e) {
                error(exchange, "The attachment is not a JSON object", 100);
                return;
            }
            String id = account().get("id").getAsString() + "_" + NEXT_ID.getAndIncrement();
            POSTS.put(id, params);
            answer(exchange, "post_id", id);
        });
    }

    private JsonObject social() {
        return server.data.getAsJsonObject("social");
    }

    private JsonObject account() {
        return social().getAsJsonObject("account");
    }

    private Set<String> friendIds() {
        Set<String> ids = new HashSet<>();
        for (JsonElement friend : social().getAsJsonArray("friends")) {
            ids.add(friend.getAsJsonObject().get("id").getAsString());
        }
        return ids;
    }

    /** The person with a placeholder picture; only the fields asked for (comma-separated) and the id, or all. */
    private JsonObject person(JsonObject data, String fields) {
        JsonObject all = data.deepCopy();
        all.addProperty("picture", ImageRoutes.url(server, "social-" + data.get("id").getAsString()));
        if (fields == null || fields.isEmpty()) {
            return all;
        }
        JsonObject chosen = new JsonObject();
        chosen.add("id", all.get("id"));
        for (String field : fields.split(",")) {
            if (all.has(field.trim())) {
                chosen.add(field.trim(), all.get(field.trim()));
            }
        }
        return chosen;
    }

    /** The request's parameters (query and form body) without the token, or null, answered, for an unknown token. */
    private static Map<String, String> signedIn(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        String token = params.remove("access_token");
        if (token == null || !TOKENS.contains(token)) {
            error(exchange, "Invalid OAuth access token", 190);
            return null;
        }
        return params;
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>(StubServer.query(exchange));
        params.putAll(StubServer.form(StubServer.body(exchange)));
        return params;
    }

    /** A JSON object with one property. */
    private static void answer(HttpExchange exchange, String name, String value) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty(name, value);
        StubServer.send(exchange, 200, "application/json", answer.toString());
    }

    private static void error(HttpExchange exchange, String message, int code) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("code", code);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        StubServer.send(exchange, 400, "application/json", answer.toString());
    }
}
