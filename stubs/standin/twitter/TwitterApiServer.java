/*
 * Stand-in for the Twitter API server (a server that can't be had here): a small HTTP server on a
 * free loopback port that serves the OAuth 1.0a steps (request_token, authorize, access_token) and
 * statuses/update.json and statuses/update_with_media.json, and keeps what was posted.
 * start() points twitter4j at it through twitter4j's own settings (system properties); twitter4j
 * reads them once, so it must run before the first TwitterFactory is made.
 * The authorize step stands for the user's choice in the browser: it redirects to the callback
 * with oauth_token and oauth_verifier, or, given cancel=1, with only denied.
 */
package standin.twitter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterApiServer {
    /** A posted status: its text and the bytes of its media, null for a text-only status. */
    public static class Post {
        public final String text;
        public final byte[] media;

        Post(String text, byte[] media) {
            this.text = text;
            this.media = media;
        }
    }

    private static TwitterApiServer running;
    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final HttpServer server;
    private final AtomicLong ids = new AtomicLong();
    private final Map<String, String> callbacks = new HashMap<String, String>();
    private final Map<String, String> verifiers = new HashMap<String, String>();
    private final List<String> accessTokens = new ArrayList<String>();
    private final List<Post> posts = new ArrayList<Post>();

    public static synchronized TwitterApiServer start() throws IOException {
        if (running == null) {
            running = new TwitterApiServer();
            String base = "http://127.0.0.1:" + running.server.getAddress().getPort() + "/";
            System.setProperty("twitter4j.restBaseURL", base + "1.1/");
            System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
            System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
            System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
        }
        return running;
    }

    private TwitterApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized List<Post> posts() {
        return new ArrayList<Post>(posts);
    }

    /**
     * The OAuth signature, nonce, timestamp and consumer key are never checked here; Twitter
     * rejects a request whose signature does not verify.
     */
    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> oauth = oauthParameters(exchange);
            synchronized (this) {
                if (path.equals("/oauth/request_token")) {
                    requestToken(exchange, oauth, body);
                } else if (path.equals("/oauth/authorize")) {
                    authorize(exchange);
                } else if (path.equals("/oauth/access_token")) {
                    accessToken(exchange, oauth, body);
                } else if (!accessTokens.contains(oauth.get("oauth_token"))) {
                    error(exchange, 401, 89, "Invalid or expired token.");
                } else if (path.equals("/1.1/statuses/update.json")) {
                    post(exchange, form(new String(body, StandardCharsets.UTF_8)).get("status"), null);
                } else if (path.equals("/1.1/statuses/update_with_media.json")) {
                    Map<String, byte[]> parts = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                    byte[] status = parts.get("status");
                    post(exchange, status == null ? null : new String(status, StandardCharsets.UTF_8), parts.get("media[]"));
                } else {
                    error(exchange, 404, 34, "Sorry, that page does not exist.");
                }
            }
        } finally {
            exchange.close();
        }
    }

    private void requestToken(HttpExchange exchange, Map<String, String> oauth, byte[] body) throws IOException {
        String callback = form(new String(body, StandardCharsets.UTF_8)).get("oauth_callback");
        if (callback == null) {
            callback = oauth.get("oauth_callback");
        }
        if (callback == null) {
            error(exchange, 400, 32, "Missing oauth_callback.");
            return;
        }
        String token = "request-" + ids.incrementAndGet();
        callbacks.put(token, callback);
        answer(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + token
                + "-secret&oauth_callback_confirmed=true");
    }

    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String token = query.get("oauth_token");
        String callback = callbacks.get(token);
        if (callback == null) {
            error(exchange, 401, 89, "Invalid or expired token.");
            return;
        }
        String location;
        if ("1".equals(query.get("cancel"))) {
            location = callback + "?denied=" + token;
        } else {
            String verifier = "verifier-" + ids.incrementAndGet();
            verifiers.put(token, verifier);
            location = callback + "?oauth_token=" + token + "&oauth_verifier=" + verifier;
        }
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
    }

    private void accessToken(HttpExchange exchange, Map<String, String> oauth, byte[] body) throws IOException {
        String verifier = form(new String(body, StandardCharsets.UTF_8)).get("oauth_verifier");
        if (verifier == null) {
            verifier = oauth.get("oauth_verifier");
        }
        String requestToken = oauth.get("oauth_token");
        if (verifier == null || !verifier.equals(verifiers.remove(requestToken))) {
            error(exchange, 401, 89, "Invalid request token or verifier.");
            return;
        }
        callbacks.remove(requestToken);
        String token = "access-" + ids.incrementAndGet();
        accessTokens.add(token);
        answer(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + token
                + "-secret&user_id=1&screen_name=breastcat");
    }

    /**
     * A repeated status is accepted as a new post here, while Twitter refuses a duplicate status
     * with error 187.
     */
    private void post(HttpExchange exchange, String text, byte[] media) throws IOException {
        if ((text == null || text.isEmpty()) && media == null) {
            error(exchange, 403, 170, "Missing required parameter: status.");
            return;
        }
        posts.add(new Post(text, media));
        // The reply carries only id and text, where Twitter returns the whole tweet object.
        answer(exchange, 200, "application/json", "{\"id\":" + ids.incrementAndGet() + ",\"text\":\""
                + (text == null ? "" : text.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"}");
    }

    private static void error(HttpExchange exchange, int status, int code, String message) throws IOException {
        answer(exchange, status, "application/json",
                "{\"errors\":[{\"code\":" + code + ",\"message\":\"" + message + "\"}]}");
    }

    private static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> oauthParameters(HttpExchange exchange) {
        Map<String, String> parameters = new HashMap<String, String>();
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null) {
            Matcher matcher = OAUTH_PARAM.matcher(header);
            while (matcher.find()) {
                parameters.put(matcher.group(1), URLDecoder.decode(matcher.group(2), StandardCharsets.UTF_8));
            }
        }
        return parameters;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> parameters = new HashMap<String, String>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    parameters.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return parameters;
    }

    /** The parts of a multipart/form-data body by name; ISO-8859-1 keeps every byte as one char. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headersEnd < 0 || !name.find() || name.start() > headersEnd) {
                continue;
            }
            String content = part.substring(headersEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
