/*
 * Answers the app's requests from the data folder and from in-memory maps, so every code and
 * session is lost when the server stops.
 */
package be.jalrato.athena.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A stand-in for the library's OAuth2, logout, OPDS bookshelf, topics and file servers,
 * used by the start command and the tests. Serves the contents of a data folder
 * (catalogue.json, topics.json, files/) on 127.0.0.1.
 */
public class StubServer {

    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String REDIRECT_URI = "nl.athena.kb://login";
    public static final String CLIENT_SECRET = "athena-stub-client-secret";
    public static final String API_KEY = "athena-stub-api-key";

    private static final String OAUTH = "/ebooks/auth/oauth2/v1/";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";

    /** One signed-in session: an access token with its expiry and the refresh token that replaces it. */
    private static final class Session {
        final String accessToken;
        final String refreshToken;
        volatile Instant expiresAt;

        Session(String accessToken, String refreshToken, Instant expiresAt) {
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.expiresAt = expiresAt;
        }
    }

    private final File dataDir;
    private final long tokenLifetimeSeconds;
    // Lending periods count from here, so "until" stays the same for every request of one run.
    private final Instant startedAt = Instant.now().truncatedTo(ChronoUnit.SECONDS);
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();

    private final Map<String, String> codes = new ConcurrentHashMap<>();            // code -> redirect_uri
    private final Map<String, Session> byAccessToken = new ConcurrentHashMap<>();
    private final Map<String, Session> byRefreshToken = new ConcurrentHashMap<>();

    private HttpServer server;
    private ExecutorService executor;

    public StubServer(File dataDir, long tokenLifetimeSeconds) {
        this.dataDir = dataDir;
        this.tokenLifetimeSeconds = tokenLifetimeSeconds;
    }

    public StubServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(8);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void setSystemProperties() {
        String base = getBaseUrl();
        System.setProperty("AUTHENTICATION_BASE_URL", base + "ebooks/auth/oauth2/v1/");
        System.setProperty("LOGIN_BASE_URL", base + "login/");
        System.setProperty("OPDS_BASE_URL", base + "opds/");
        System.setProperty("TOPICAL_BASE_URL", base + "ebooks/");
    }

    public void expireAccessTokens() {
        Instant now = Instant.now();
        for (Session session : byAccessToken.values()) {
            session.expiresAt = now;
        }
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.equals(OAUTH + "authorize")) {
                if (allow(ex, method, "GET")) authorize(ex);
            } else if (path.equals(OAUTH + "access_token")) {
                if (allow(ex, method, "POST")) accessToken(ex);
            } else if (path.equals("/login/logout")) {
                if (allow(ex, method, "POST")) logout(ex);
            } else if (path.equals("/opds/bookshelf")) {
                if (allow(ex, method, "GET")) bookshelf(ex);
            } else if (path.equals("/ebooks/nieuws-ebook-status.php")) {
                if (allow(ex, method, "GET")) topics(ex);
            } else if (path.startsWith("/files/")) {
                if (allow(ex, method, "GET")) file(ex, path.substring("/files/".length()));
            } else {
                send(ex, 404, TEXT, "Not found");
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            try {
                send(ex, 500, TEXT, "Stub error: " + e);
            } catch (IOException | RuntimeException ignored) {
                // headers were already sent
            }
        } finally {
            ex.close();
        }
    }

    private boolean allow(HttpExchange ex, String method, String expected) throws IOException {
        if (method.equals(expected)) return true;
        send(ex, 405, TEXT, "Method not allowed");
        return false;
    }

    // ---- OAuth2 ----

    private void authorize(HttpExchange ex) throws IOException {
        Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
        String redirectUri = q.get("redirect_uri");
        if (!"code".equals(q.get("response_type")) || !CLIENT_ID.equals(q.get("client_id"))
                || redirectUri == null || redirectUri.isEmpty()) {
            send(ex, 400, TEXT, "Bad authorization request");
            return;
        }
        String code = randomToken();
        codes.put(code, redirectUri);
        String location = redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + encode(code);
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
    }

    private void accessToken(HttpExchange ex) throws IOException {
        Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        // Client credentials are read only from the form body. OAuth2 servers also accept them
        // through HTTP Basic authentication.
        if (!CLIENT_ID.equals(form.get("client_id")) || !CLIENT_SECRET.equals(form.get("client_secret"))) {
            send(ex, 401, JSON, "{\"error\":\"invalid_client\"}");
            return;
        }
        String grantType = String.valueOf(form.get("grant_type"));
        if (grantType.equals("authorization_code")) {
            String code = form.get("code");
            String issuedFor = code == null ? null : codes.remove(code);   // a code is spent even on a mismatch
            if (issuedFor == null || !issuedFor.equals(form.get("redirect_uri"))) {
                send(ex, 400, JSON, "{\"error\":\"invalid_grant\"}");
                return;
            }
        } else if (grantType.equals("refresh_token")) {
            String refreshToken = form.get("refresh_token");
            // The refresh token is spent; the old access token lives on until it expires.
            if (refreshToken == null || byRefreshToken.remove(refreshToken) == null) {
                send(ex, 400, JSON, "{\"error\":\"invalid_grant\"}");
                return;
            }
        } else {
            send(ex, 400, JSON, "{\"error\":\"unsupported_grant_type\"}");
            return;
        }
        Session session = new Session(randomToken(), randomToken(), Instant.now().plusSeconds(tokenLifetimeSeconds));
        byAccessToken.put(session.accessToken, session);
        byRefreshToken.put(session.refreshToken, session);

        // expires_in goes out as a JSON string, where OAuth2 sends a JSON number. The response
        // also lacks the Cache-Control: no-store header that OAuth2 requires on token responses.
        send(ex, 200, JSON, gson.toJson(obj("access_token", session.accessToken,
                "refresh_token", session.refreshToken, "token_type", "Bearer",
                "expires_in", String.valueOf(tokenLifetimeSeconds), "scope", "uid")));
    }

    private void logout(HttpExchange ex) throws IOException {
        String token = cookie(ex, "access_token");
        // An expired but unrevoked session may still sign out.
        Session session = token == null ? null : byAccessToken.remove(token);
        if (session == null) {
            send(ex, 401, TEXT, "Not signed in");
            return;
        }
        byRefreshToken.remove(session.refreshToken);
        send(ex, 200, TEXT, "Signed out");
    }

    private static String cookie(HttpExchange ex, String name) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) return kv[1];
            }
        }
        return null;
    }

    // ---- OPDS bookshelf ----

    private void bookshelf(HttpExchange ex) throws IOException {
        if (!API_KEY.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            send(ex, 403, TEXT, "Bad API key");
            return;
        }
        String token = ex.getRequestHeaders().getFirst("x-auth-token");
        Session session = token == null ? null : byAccessToken.get(token);
        // Unknown or revoked token: 500, not 401, so only an expired token makes the app refresh.
        if (session == null) {
            send(ex, 500, TEXT, "Unknown token");
            return;
        }
        if (!Instant.now().isBefore(session.expiresAt)) {
            send(ex, 401, TEXT, "Token expired");
            return;
        }
        String base = getBaseUrl();
        JsonArray catalogue = JsonParser.parseString(read("catalogue.json")).getAsJsonArray();
        JsonArray publications = new JsonArray();
        for (JsonElement element : catalogue) {
            publications.add(entry(element.getAsJsonObject(), base));
        }
        JsonObject metadata = obj("title", "Bookshelf", "numberOfItems", publications.size(),
                "itemsPerPage", publications.size(), "currentPage", 1);
        send(ex, 200, JSON, gson.toJson(obj("metadata", metadata, "links", new JsonArray(),
                "publications", publications)));
    }

    private JsonObject entry(JsonObject book, String base) {
        JsonObject metadata = obj("@type", "http://schema.org/Book");
        for (String key : new String[] {"identifier", "title", "description", "published"}) {
            metadata.add(key, book.get(key));
        }
        // Each role ("author", "translator", ...) becomes a list of {"name": ...}.
        JsonObject contributors = book.has("contributors") ? book.getAsJsonObject("contributors") : new JsonObject();
        for (Map.Entry<String, JsonElement> role : contributors.entrySet()) {
            JsonArray names = new JsonArray();
            for (JsonElement name : role.getValue().getAsJsonArray()) {
                names.add(obj("name", name));
            }
            metadata.add(role.getKey(), names);
        }

        JsonArray images = new JsonArray();
        images.add(obj("href", base + "files/" + book.get("cover").getAsString(), "type", "image/png"));

        // Instant.toString() of a whole-second instant is ISO-8601 UTC, e.g. 2026-12-30T17:00:00Z.
        Instant until = startedAt.plus(Duration.ofDays(book.get("lendingDays").getAsLong()));
        JsonObject availability = obj("state", "available", "until", until.toString());
        JsonArray links = new JsonArray();
        links.add(obj("rel", "http://opds-spec.org/acquisition",
                "href", base + "files/" + book.get("file").getAsString(),
                "type", book.get("type"), "properties", obj("availability", availability)));

        return obj("metadata", metadata, "images", images, "links", links);
    }

    // ---- topics and files ----

    private void topics(HttpExchange ex) throws IOException {
        send(ex, 200, JSON, read("topics.json").replace("{base}", getBaseUrl()));
    }

    private void file(HttpExchange ex, String name) throws IOException {
        File file = new File(new File(dataDir, "files"), name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..") || !file.isFile()) {
            send(ex, 404, TEXT, "No such file");
            return;
        }
        send(ex, 200, contentType(name), Files.readAllBytes(file.toPath()));
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".epub")) return "application/epub+zip";
        if (lower.endsWith(".pdf")) return "application/pdf";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    // ---- helpers ----

    /** A JSON object from key/value pairs; values are JSON elements, numbers or strings. */
    private static JsonObject obj(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof JsonElement) object.add(key, (JsonElement) value);
            else if (value instanceof Number) object.addProperty(key, (Number) value);
            else object.addProperty(key, String.valueOf(value));
        }
        return object;
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private String randomToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> fields = new HashMap<>();
        if (raw == null || raw.isEmpty()) return fields;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.putIfAbsent(decode(kv[0]), kv.length == 2 ? decode(kv[1]) : "");
        }
        return fields;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        send(ex, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
