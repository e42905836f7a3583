// Stand-in event server for tests and manual runs. It stands in for the app's event backend, which can't be
// had: the JSON API under api/v4/ (the event list at the bare host, everything else under /<flavor>/), the
// token request, the web login with its session cookie, and the web pages the app opens (WebPages).
// Data: stubs/server/events.json (path relative to the project root), held in memory (EventData).
// Run from the project root: java -cp <gson.jar>:<classes> eventserver.EventServer [port, 0 = free] [token lifetime s] [data file]
package eventserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public final class EventServer {

    public static final String DATA_FILE = "stubs/server/events.json";
    static final String SESSION_COOKIE = "sessionid";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** Timestamps the server writes (postings, reactions, devices): ISO-8601 with millis and offset. */
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter UPDATED = new DateTimeFormatterBuilder()
            .appendPattern("yyyy-MM-dd'T'HH:mm:ss")
            .optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).optionalEnd()
            .optionalStart().appendPattern("XXX").optionalEnd()
            .optionalStart().appendPattern("XX").optionalEnd()
            .toFormatter();

    final EventData data;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final WebPages pages = new WebPages(this);
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<Long, JsonObject> devices = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int tokenLifetime = 300;

    /** Starts on 127.0.0.1:port (0 = a free port) with the data of stubs/server/events.json. */
    public static EventServer start(int port) throws IOException {
        return start(port, Paths.get(DATA_FILE));
    }

    public static EventServer start(int port, Path dataFile) throws IOException {
        return new EventServer(port, dataFile);
    }

    private EventServer(int port, Path dataFile) throws IOException {
        // Loaded rows count as changed before the second the server started in, so a sync right after
        // start followed by an incremental one sees nothing new.
        data = new EventData(dataFile, (System.currentTimeMillis() / 1000 - 1) * 1000);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Stops the server; requests then fail as with a server that is down. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** "http://127.0.0.1:<port>/", the value for the app's current_host_url. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** expires_in of tokens issued from now on, in seconds. */
    public synchronized void setTokenLifetime(int seconds) {
        tokenLifetime = seconds;
    }

    /** Makes every token issued so far expire now. */
    public synchronized void expireTokens() {
        tokens.replaceAll((token, expiry) -> 0L);
    }

    /** Edits a row of an event's table on the server side (e.g. "agenda_item", 100) and marks it changed now. */
    public synchronized void change(String eventCode, String table, long id, Consumer<JsonObject> edit) {
        EventData.Flavor f = data.byFlavor(eventCode);
        JsonObject row = f == null ? null : f.event.row(table, id);
        if (row == null) throw new IllegalArgumentException("no " + table + " " + id + " in " + eventCode);
        edit.accept(row);
        row.addProperty("_modified", System.currentTimeMillis());
    }

    public static void main(String[] args) throws IOException {
        EventServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 2 ? args[2] : DATA_FILE));
        if (args.length > 1) server.setTokenLifetime(Integer.parseInt(args[1]));
        System.out.println("Event server listening at " + server.baseUrl());
    }

    // ---------------------------------------------------------------------------------------------
    // Requests

    static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class Call {
        final HttpExchange ex;
        final String method;
        final List<String> path = new ArrayList<>();
        final Map<String, String> query;
        final String base;
        private Map<String, String> form;
        EventData.Event event;
        String flavor;
        String lang;

        Call(HttpExchange ex, String fallbackBase) {
            this.ex = ex;
            method = ex.getRequestMethod();
            for (String s : ex.getRequestURI().getRawPath().split("/")) {
                if (!s.isEmpty()) path.add(decode(s));
            }
            query = parse(ex.getRequestURI().getRawQuery());
            String host = ex.getRequestHeaders().getFirst("Host");
            base = host == null ? fallbackBase : "http://" + host + "/";
        }

        Map<String, String> form() throws IOException {
            if (form == null) {
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                form = parse(new String(out.toByteArray(), StandardCharsets.UTF_8));
            }
            return form;
        }

        String cookie(String name) {
            List<String> headers = ex.getRequestHeaders().get("Cookie");
            if (headers == null) return null;
            for (String header : headers) {
                for (String part : header.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0 && part.substring(0, eq).trim().equals(name)) return part.substring(eq + 1).trim();
                }
            }
            return null;
        }

        String pathAndQuery() {
            String q = ex.getRequestURI().getRawQuery();
            return ex.getRequestURI().getRawPath() + (q == null ? "" : "?" + q);
        }

        void only(String... methods) {
            for (String m : methods) if (m.equals(method)) return;
            throw new HttpError(405, "Method not allowed");
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) m.put(decode(pair), "");
            else m.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return m;
    }

    static long idOf(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new HttpError(404, "Not found");
        }
    }

    static void send(Call c, int status, String type, byte[] body) throws IOException {
        if (type != null) c.ex.getResponseHeaders().set("Content-Type", type);
        c.ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = c.ex.getResponseBody()) {
                out.write(body);
            }
        }
        c.ex.close();
    }

    static void json(Call c, int status, JsonElement body) throws IOException {
        send(c, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static void html(Call c, int status, String body) throws IOException {
        send(c, status, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void redirect(Call c, int status, String location) throws IOException {
        c.ex.getResponseHeaders().set("Location", location);
        send(c, status, null, new byte[0]);
    }

    private void handle(HttpExchange ex) {
        Call c = new Call(ex, baseUrl());
        try {
            synchronized (this) {
                route(c);
            }
        } catch (HttpError e) {
            JsonObject detail = new JsonObject();
            detail.addProperty("detail", e.getMessage());
            try {
                json(c, e.status, detail);
            } catch (IOException ignored) {
                ex.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(c, 500, null, new byte[0]);
            } catch (IOException ignored) {
                ex.close();
            }
        }
    }

    private void route(Call c) throws IOException {
        List<String> p = c.path;
        if (p.isEmpty()) throw new HttpError(404, "Not found");
        switch (p.get(0)) {
            case "api":
                api(c, p.subList(1, p.size()));
                return;
            case "media":
                WebPages.image(c);
                return;
            case "dismiss":
                pages.dismissed(c);
                return;
            default:
        }
        EventData.Flavor f = data.byFlavor(p.get(0));
        // an unknown event code still reaches the event-less API (apps, token, devices); its event data answers 404
        if (f == null && p.size() > 1 && p.get(1).equals("api")) {
            api(c, p.subList(2, p.size()));
            return;
        }
        if (f == null) throw new HttpError(404, "Unknown event");
        c.event = f.event;
        c.flavor = c.base + p.get(0) + "/";
        String language = c.query.get("language");
        c.lang = language == null || language.isEmpty() ? f.language : language;
        List<String> rest = p.subList(1, p.size());
        if (!rest.isEmpty() && rest.get(0).equals("api")) api(c, rest.subList(1, rest.size()));
        else pages.handle(c, rest);
    }

    // ---------------------------------------------------------------------------------------------
    // API

    private void api(Call c, List<String> p) throws IOException {
        if (p.size() < 2 || p.size() > 3 || !p.get(0).equals("v4")) throw new HttpError(404, "Not found");
        String name = p.get(1);
        Long id = p.size() == 3 ? idOf(p.get(2)) : null;
        if (name.equals("apps") && id == null) {
            c.only("GET");
            json(c, 200, apps(c));
            return;
        }
        if (name.equals("token") && id == null) {
            c.only("POST");
            token(c);
            return;
        }
        if (c.event == null && !name.equals("devices")) throw new HttpError(404, "Not found");
        if (!tokenValid(c)) throw new HttpError(401, "Missing, unknown or expired token");
        EventData.Event ev = c.event;
        // eventApp.login_required: the event's data only for a web session; the styling (with login_url) stays open.
        if (ev != null && !name.equals("styling") && !name.equals("devices") && ev.eventApp().get("login_required").getAsBoolean()) requireUser(c);
        switch (name + (id == null ? "" : "/id")) {
            case "devices":
            case "devices/id":
                devices(c, id);
                return;
            case "agenda_item":
            case "map_view_item":
            case "menu_item":
            case "conference_room":
            case "styling":
            case "time_line_reaction":
                if (name.equals("time_line_reaction") && c.method.equals("POST")) {
                    postReaction(c);
                } else {
                    c.only("GET");
                    json(c, 200, list(c, name, since(c)));
                }
                return;
            case "quiz":
                c.only("GET");
                json(c, 200, list(c, name, null));
                return;
            case "blog/id":
            case "calendar/id":
            case "time_line/id":
                c.only("GET");
                Long since = since(c);
                JsonObject row = ev.row(name, id);
                if (row == null || since == null && EventData.deleted(row)) throw new HttpError(404, "Not found");
                json(c, 200, out(c, name, row, since));
                return;
            case "time_line_reaction/id":
            case "time_line_posting/id":
                c.only("DELETE");
                String table = name.equals("time_line_reaction") ? "time_line_reaction" : "time_line_posting";
                JsonObject target = ev.row(table, id);
                JsonObject user = requireUser(c);
                if (target == null || EventData.deleted(target)) throw new HttpError(404, "Not found");
                if (target.get("author").getAsLong() != user.get("id").getAsLong()) throw new HttpError(403, "Not yours");
                markDeleted(target);
                send(c, 204, null, new byte[0]);
                return;
            case "who_am_i":
                c.only("GET");
                json(c, 200, data.finish(requireUser(c), c.lang, c.base, c.flavor));
                return;
            case "authstate":
                c.only("GET");
                JsonObject state = new JsonObject();
                JsonObject u = sessionUser(c);
                state.addProperty("user", u == null ? null : u.get("_login").getAsString());
                json(c, 200, state);
                return;
            default:
                throw new HttpError(404, "Not found");
        }
    }

    private JsonArray apps(Call c) {
        String wanted = c.query.get("language");
        JsonArray list = new JsonArray();
        for (EventData.Event ev : data.events) {
            String lang = ev.defaultLanguage();
            for (JsonElement l : ev.languages()) {
                if (l.getAsJsonObject().get("language").getAsString().equals(wanted)) lang = wanted;
            }
            JsonObject code = new JsonObject();
            for (String key : new String[]{"id", "seqnbr", "appId", "title", "logoImg"}) code.add(key, ev.info.get(key));
            JsonArray languages = new JsonArray();
            for (JsonElement l : ev.languages()) {
                JsonObject variant = l.getAsJsonObject().deepCopy();
                variant.add("appId", ev.info.get("appId"));
                if (variant.get("language").getAsString().equals(lang)) code.add("eventCode", variant.get("eventCode"));
                languages.add(variant);
            }
            code.addProperty("language", lang);
            code.add("languages", languages);
            code.add("guestConfig", ev.info.get("guestConfig"));
            list.add(data.finish(code, lang, c.base, null));
        }
        return list;
    }

    private void token(Call c) throws IOException {
        Map<String, String> f = c.form();
        JsonObject error = new JsonObject();
        if (!"client_credentials".equals(f.get("grant_type"))) {
            error.addProperty("error", "unsupported_grant_type");
            json(c, 400, error);
            return;
        }
        if (!data.clientSecrets.containsKey(f.get("client_id")) || !data.clientSecrets.get(f.get("client_id")).equals(f.get("client_secret"))) {
            error.addProperty("error", "invalid_client");
            json(c, 401, error);
            return;
        }
        String token = newSecret();
        tokens.put(token, System.currentTimeMillis() + tokenLifetime * 1000L);
        JsonObject body = new JsonObject();
        body.addProperty("token_type", "Bearer");
        body.addProperty("expires_in", tokenLifetime);
        body.addProperty("access_token", token);
        json(c, 200, body);
    }

    private boolean tokenValid(Call c) {
        String header = c.ex.getRequestHeaders().getFirst("Authorization");
        if (header == null) return false;
        Long expiry = tokens.get(header.substring(header.indexOf(' ') + 1).trim());
        return expiry != null && expiry > System.currentTimeMillis();
    }

    String newSecret() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) s.append(String.format("%02x", b));
        return s.toString();
    }

    /** The user of the session cookie the login page set, or null. */
    JsonObject sessionUser(Call c) {
        String sid = c.cookie(SESSION_COOKIE);
        Long userId = sid == null ? null : sessions.get(sid);
        return userId == null ? null : data.users.get(userId);
    }

    String login(long userId) {
        String sid = newSecret();
        sessions.put(sid, userId);
        return sid;
    }

    private JsonObject requireUser(Call c) {
        JsonObject user = sessionUser(c);
        if (user == null) throw new HttpError(403, "Login required");
        return user;
    }

    /** The `updated` parameter in epoch millis; null when absent or empty (send everything). */
    private static Long since(Call c) {
        String v = c.query.get("updated");
        if (v == null || v.trim().isEmpty()) return null;
        try {
            return OffsetDateTime.parse(v.trim().replace(' ', '+'), UPDATED).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            throw new HttpError(400, "Bad updated value: " + v);
        }
    }

    /** Rows of a table: without since the ones not deleted, with since every one changed after it. */
    JsonArray list(Call c, String table, Long since) {
        JsonArray list = new JsonArray();
        for (JsonObject row : c.event.table(table).values()) {
            if (since == null ? !EventData.deleted(row) : data.modified(c.event, table, row) > since) {
                list.add(out(c, table, row, null));
            }
        }
        return list;
    }

    private JsonElement out(Call c, String table, JsonObject row, Long since) {
        return data.finish(data.render(c.event, table, row, since), c.lang, c.base, c.flavor);
    }

    static void markChanged(JsonObject row) {
        long now = System.currentTimeMillis();
        row.addProperty("updated_at", STAMP.format(Instant.ofEpochMilli(now)));
        row.addProperty("_modified", now);
    }

    private static void markDeleted(JsonObject row) {
        row.addProperty("deleted", true);
        markChanged(row);
    }

    private void postReaction(Call c) throws IOException {
        JsonObject user = requireUser(c);
        long postingId;
        try {
            postingId = Long.parseLong(c.form().get("posting"));
        } catch (NumberFormatException e) {
            throw new HttpError(400, "posting must be a posting id");
        }
        JsonObject posting = c.event.row("time_line_posting", postingId);
        if (posting == null || EventData.deleted(posting)) throw new HttpError(404, "No such posting");
        long author = user.get("id").getAsLong();
        for (JsonObject r : c.event.table("time_line_reaction").values()) {
            if (r.get("posting").getAsLong() == postingId && r.get("author").getAsLong() == author && !EventData.deleted(r)) {
                json(c, 200, out(c, "time_line_reaction", r, null));
                return;
            }
        }
        JsonObject reaction = new JsonObject();
        reaction.addProperty("id", c.event.nextId("time_line_reaction"));
        reaction.addProperty("posting", postingId);
        reaction.addProperty("author", author);
        reaction.addProperty("type", "like");
        reaction.addProperty("deleted", false);
        markChanged(reaction);
        reaction.add("created_at", reaction.get("updated_at"));
        c.event.table("time_line_reaction").put(reaction.get("id").getAsLong(), reaction);
        json(c, 201, out(c, "time_line_reaction", reaction, null));
    }

    private void devices(Call c, Long id) throws IOException {
        Map<String, String> f;
        JsonObject device;
        if (id == null) {
            c.only("POST");
            f = c.form();
            device = new JsonObject();
            device.addProperty("id", devices.size() + 1L);
            device.addProperty("type", f.get("type"));
            device.addProperty("device_id", (String) null);
            device.addProperty("active", true);
            device.addProperty("date_created", STAMP.format(Instant.now()));
            devices.put(device.get("id").getAsLong(), device);
        } else {
            c.only("PUT");
            device = devices.get(id);
            if (device == null) throw new HttpError(404, "Unknown device");
            f = c.form();
            device.addProperty("type", f.containsKey("value") ? f.get("value") : f.get("type"));
        }
        device.addProperty("name", f.get("name"));
        device.addProperty("registration_id", f.get("registration_id"));
        device.addProperty("app_version", f.get("app_version"));
        json(c, id == null ? 201 : 200, device);
    }
}
