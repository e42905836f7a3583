// Stand-in event server, data part: the in-memory tables of stubs/server/events.json (stands in for the
// real event backend's database), per-row modification times, and the JSON the API sends (ids expanded,
// translations chosen, {base}/{flavor} filled in, server-only "_" keys removed).
package eventserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class EventData {

    /** "table.field" holding row ids of another table; the API sends the rows instead. */
    private static final Map<String, String> REFS = map(
            "menu_item.content", "content", "menu_item.quiz", "quiz", "menu_item.collection", "collection",
            "collection.quiz", "quiz", "agenda_item.content", "content", "agenda_item.rooms", "conference_room",
            "map_view_item.content", "content", "blog.content", "content",
            "calendar.calendarEvents", "calendar_event", "calendar_event.content", "content");
    /** Nested lists of the single-object endpoints; with `updated` only their changed rows are sent. */
    private static final Set<String> FILTERED = new HashSet<>(Arrays.asList("blog.content", "calendar.calendarEvents", "time_line.postings"));
    /** Nested objects that get defaults of their own. */
    private static final Map<String, String> NESTED = map("challenges", "challenge", "eventApp", "event_app");

    private static Map<String, String> map(String... pairs) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put(pairs[i], pairs[i + 1]);
        return m;
    }

    /** An event and one of its languages, as a flavor path segment names them. */
    static final class Flavor {
        final Event event;
        final String language;

        Flavor(Event event, String language) {
            this.event = event;
            this.language = language;
        }
    }

    static final class Event {
        final JsonObject info;
        final Map<String, Map<Long, JsonObject>> tables = new LinkedHashMap<>();
        final Map<Long, List<JsonObject>> highscores = new LinkedHashMap<>();

        Event(JsonObject info) {
            this.info = info;
        }

        Map<Long, JsonObject> table(String name) {
            return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
        }

        JsonObject row(String table, long id) {
            return table(table).get(id);
        }

        long nextId(String table) {
            return table(table).keySet().stream().mapToLong(Long::longValue).max().orElse(0) + 1;
        }

        JsonArray languages() {
            return info.getAsJsonArray("languages");
        }

        String defaultLanguage() {
            return languages().get(0).getAsJsonObject().get("language").getAsString();
        }

        /** The language variant with this event code, or null. */
        JsonObject variant(String eventCode) {
            for (JsonElement l : languages()) {
                if (l.getAsJsonObject().get("eventCode").getAsString().equals(eventCode)) return l.getAsJsonObject();
            }
            return null;
        }

        JsonObject eventApp() {
            return table("styling").values().iterator().next().getAsJsonObject("eventApp");
        }
    }

    final List<Event> events = new ArrayList<>();
    final Map<Long, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String> clientSecrets = new HashMap<>();
    private final Set<String> languageCodes = new HashSet<>();

    EventData(Path file, long loadedAt) throws IOException {
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject defaults = root.getAsJsonObject("defaults");
        for (JsonElement client : root.getAsJsonArray("clients")) {
            clientSecrets.put(client.getAsJsonObject().get("client_id").getAsString(), client.getAsJsonObject().get("client_secret").getAsString());
        }
        for (JsonElement u : root.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            stamp(user, loadedAt);
            users.put(user.get("id").getAsLong(), user);
        }
        for (JsonElement e : root.getAsJsonArray("events")) {
            JsonObject info = e.getAsJsonObject();
            JsonObject tables = info.remove("data").getAsJsonObject();
            Event event = new Event(info);
            for (JsonElement l : event.languages()) languageCodes.add(l.getAsJsonObject().get("language").getAsString());
            for (Map.Entry<String, JsonElement> t : tables.entrySet()) {
                Map<Long, JsonObject> table = event.table(t.getKey());
                for (JsonElement r : t.getValue().getAsJsonArray()) {
                    JsonObject row = r.getAsJsonObject();
                    applyDefaults(row, defaults.getAsJsonObject(t.getKey()), defaults);
                    stamp(row, loadedAt);
                    table.put(row.get("id").getAsLong(), row);
                }
            }
            events.add(event);
        }
    }

    private static void stamp(JsonObject row, long time) {
        if (!row.has("_modified")) row.addProperty("_modified", time);
    }

    private static void applyDefaults(JsonObject row, JsonObject rowDefaults, JsonObject all) {
        if (rowDefaults != null) {
            for (Map.Entry<String, JsonElement> d : rowDefaults.entrySet()) {
                if (row.has(d.getKey())) continue;
                JsonElement v = d.getValue().deepCopy();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && row.has("id")) {
                    v = new JsonPrimitive(v.getAsString().replace("{id}", row.get("id").getAsString()));
                }
                row.add(d.getKey(), v);
            }
        }
        for (Map.Entry<String, String> n : NESTED.entrySet()) {
            JsonElement v = row.get(n.getKey());
            if (v == null || v.isJsonNull()) continue;
            if (v.isJsonArray()) {
                for (JsonElement c : v.getAsJsonArray()) applyDefaults(c.getAsJsonObject(), all.getAsJsonObject(n.getValue()), all);
            } else {
                applyDefaults(v.getAsJsonObject(), all.getAsJsonObject(n.getValue()), all);
            }
        }
    }

    /** The event and language a flavor path segment names: its last dot-part is a language variant's event code. */
    Flavor byFlavor(String segment) {
        String code = segment.substring(segment.lastIndexOf('.') + 1);
        for (Event e : events) {
            JsonObject v = e.variant(code);
            if (v != null) return new Flavor(e, v.get("language").getAsString());
        }
        return null;
    }

    static boolean deleted(JsonObject row) {
        return row.has("deleted") && row.get("deleted").getAsBoolean();
    }

    static long stampOf(JsonObject row) {
        return row.get("_modified").getAsLong();
    }

    /** Rows nested under a row by id reference or by parent link (timeline postings, posting reactions). */
    private List<JsonObject> children(Event ev, String table, JsonObject row, String field) {
        List<JsonObject> out = new ArrayList<>();
        if (table.equals("time_line") && field.equals("postings")) {
            for (JsonObject p : ev.table("time_line_posting").values()) {
                if (p.get("_time_line").getAsLong() == row.get("id").getAsLong()) out.add(p);
            }
        } else if (table.equals("time_line_posting") && field.equals("reactions")) {
            for (JsonObject r : ev.table("time_line_reaction").values()) {
                if (r.get("posting").getAsLong() == row.get("id").getAsLong()) out.add(r);
            }
        } else {
            JsonElement ids = row.get(field);
            if (ids == null || ids.isJsonNull()) return out;
            for (JsonElement id : ids.isJsonArray() ? ids.getAsJsonArray() : single(ids)) {
                JsonObject c = ev.row(REFS.get(table + "." + field), id.getAsLong());
                if (c != null) out.add(c);
            }
        }
        return out;
    }

    private static JsonArray single(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private static List<String> nestedFields(String table) {
        List<String> fields = new ArrayList<>();
        for (String key : REFS.keySet()) {
            if (key.startsWith(table + ".")) fields.add(key.substring(table.length() + 1));
        }
        if (table.equals("time_line")) fields.add("postings");
        if (table.equals("time_line_posting")) fields.add("reactions");
        return fields;
    }

    /** Last change of a row, counting every row nested in it (deleted ones too: their removal is a change). */
    long modified(Event ev, String table, JsonObject row) {
        long m = stampOf(row);
        for (String field : nestedFields(table)) {
            String target = table.equals("time_line") ? "time_line_posting"
                    : table.equals("time_line_posting") ? "time_line_reaction" : REFS.get(table + "." + field);
            for (JsonObject c : children(ev, table, row, field)) m = Math.max(m, modified(ev, target, c));
        }
        if (table.equals("time_line_posting")) m = Math.max(m, stampOf(users.get(row.get("author").getAsLong())));
        return m;
    }

    /**
     * A row as the API sends it, before finish(): nested ids replaced by rows (deleted ones left out).
     * With since set, the nested list of a single-object endpoint holds only rows changed after since.
     */
    JsonObject render(Event ev, String table, JsonObject row, Long since) {
        JsonObject out = row.deepCopy();
        for (String field : nestedFields(table)) {
            String target = table.equals("time_line") ? "time_line_posting"
                    : table.equals("time_line_posting") ? "time_line_reaction" : REFS.get(table + "." + field);
            boolean filtered = since != null && FILTERED.contains(table + "." + field);
            JsonArray list = new JsonArray();
            for (JsonObject c : children(ev, table, row, field)) {
                if (filtered ? modified(ev, target, c) > since : !deleted(c)) list.add(render(ev, target, c, null));
            }
            JsonElement original = row.get(field);
            if (original != null && original.isJsonPrimitive()) {
                out.add(field, list.size() == 0 ? JsonNull.INSTANCE : list.get(0));
            } else if (original == null || !original.isJsonNull()) {
                out.add(field, list);
            }
        }
        if (table.equals("time_line_posting")) out.add("author", users.get(row.get("author").getAsLong()).deepCopy());
        return out;
    }

    /** Chooses translations, fills in {base} and {flavor}, and drops server-only "_" keys. */
    JsonElement finish(JsonElement e, String lang, String base, String flavor) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (isTranslation(o)) return finish(o.has(lang) ? o.get(lang) : o.entrySet().iterator().next().getValue(), lang, base, flavor);
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> en : o.entrySet()) {
                if (!en.getKey().startsWith("_")) out.add(en.getKey(), finish(en.getValue(), lang, base, flavor));
            }
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement c : e.getAsJsonArray()) out.add(finish(c, lang, base, flavor));
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString().replace("{base}", base);
            return new JsonPrimitive(flavor == null ? s : s.replace("{flavor}", flavor));
        }
        return e;
    }

    /** The text of a plain or translated string field, or "" when absent. */
    String text(JsonElement e, String lang, String base, String flavor) {
        if (e == null || e.isJsonNull()) return "";
        return finish(e, lang, base, flavor).getAsString();
    }

    private boolean isTranslation(JsonObject o) {
        return o.size() > 0 && languageCodes.containsAll(o.keySet());
    }
}
