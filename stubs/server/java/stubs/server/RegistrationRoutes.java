/*
 * Stand-in for the account registration service that core.registration calls (base path
 * /registration/). Every call needs the devId, f=xml, lang and locale parameters; answers are the
 * service's XML: <response><statusCode/><statusText/>[<data>...]</response>, where statusCode 200
 * means done.
 *   POST createIdentity (s, pwd, dob, ...): keeps the new screen name for this run; a name already
 *        taken is refused (409), as is a password under 6 characters or no dob (400).
 *   GET  getASQ: the security questions of the data, as <field><key/><value/></field>.
 *   POST createASQ (s, validators=id|answer): only for a screen name made here and a known question.
 *   POST updateUserData (s, attrData...): only for a screen name made here; it cannot check others.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RegistrationRoutes implements StubServer.Routes {

    /** Screen names registered during this run, with their security question. */
    private final Map<String, String> identities = new ConcurrentHashMap<>();

    @Override
    public void install(StubServer server) {
        server.route("/registration/", exchange -> {
            String method = exchange.getRequestURI().getPath().substring("/registration/".length());
            boolean post = "POST".equals(exchange.getRequestMethod());
            Map<String, String> params = post ? form(StubServer.body(exchange)) : StubServer.query(exchange);
            if (!params.containsKey("devId") || !"xml".equals(params.get("f"))) {
                answer(exchange, 400, "Missing devId or format", null);
                return;
            }
            String name = params.get("s");
            switch (method) {
                case "createIdentity":
                    if (!post || name == null || params.get("pwd") == null || params.get("dob") == null) {
                        answer(exchange, 400, "Missing required parameter", null);
                    } else if (params.get("pwd").length() < 6) {
                        answer(exchange, 400, "Password too short", null);
                    } else if (identities.putIfAbsent(name.toLowerCase(), "") != null) {
                        answer(exchange, 409, "Screen name not available", null);
                    } else {
                        answer(exchange, 200, "OK", null);
                    }
                    break;
                case "getASQ":
                    StringBuilder data = new StringBuilder("<data>");
                    for (JsonElement element : server.data.getAsJsonArray("securityQuestions")) {
                        JsonObject question = element.getAsJsonObject();
                        data.append("<field><key>").append(question.get("id").getAsString()).append("</key><value>")
                                .append(question.get("label").getAsString()).append("</value></field>");
                    }
                    answer(exchange, 200, "OK", data.append("</data>").toString());
                    break;
                case "createASQ":
                    String validators = params.get("validators");
                    String questionId = validators == null ? null : validators.split("\\|")[0];
                    if (name == null || !identities.containsKey(name.toLowerCase())) {
                        answer(exchange, 404, "Unknown screen name", null);
                    } else if (validators == null || !validators.contains("|") || !known(server, questionId)) {
                        answer(exchange, 400, "Invalid validators", null);
                    } else {
                        identities.put(name.toLowerCase(), questionId);
                        answer(exchange, 200, "OK", null);
                    }
                    break;
                case "updateUserData":
                    if (name == null || !identities.containsKey(name.toLowerCase())) {
                        answer(exchange, 404, "Unknown screen name", null);
                    } else {
                        answer(exchange, 200, "OK", null);
                    }
                    break;
                default:
                    StubServer.send(exchange, 404, "text/plain", "not found");
            }
        });
    }

    private static boolean known(StubServer server, String questionId) {
        for (JsonElement element : server.data.getAsJsonArray("securityQuestions")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(questionId)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> result = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                result.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return result;
    }

    private static void answer(HttpExchange exchange, int statusCode, String statusText, String data) throws IOException {
        StubServer.send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>"
                + "<statusCode>" + statusCode + "</statusCode><statusText>" + statusText + "</statusText>"
                + (data == null ? "" : data) + "</response>");
    }
}
