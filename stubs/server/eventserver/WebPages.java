// Stand-in event server, web part: the plain HTML pages the app opens in its web views (login that sets the
// session cookie, content and collection pages, timeline posting and comment forms, shared postings, user
// profiles, quiz highscores), the dismiss page, placeholder images and the alternate agenda feed. Stands in for
// the real event backend's web pages.
package eventserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import eventserver.EventServer.Call;
import eventserver.EventServer.HttpError;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Dispatches path segments in handle to one builder per page; each wraps escaped text in page and
 * sends it through EventServer, reading users from server.data and rows from the call's event.
 * Login checks the form against each user's _login and _password, sets the session cookie and
 * redirects to a local next path or LOGIN_DISMISS. The posting form first sends visitors without a
 * session to login, then creates or edits a timeline posting. Quiz results are kept per quiz,
 * saved anonymously, named in a second POST and ranked by points descending, then shorter
 * duration. Placeholder images are one-colour PNGs.
 */
final class WebPages {

    /** Where a login from the app's login screen ends: LoginFragment waits for host "eventbert…" and last segment "…dismiss". */
    static final String LOGIN_DISMISS = "http://eventbert.invalid/login/dismiss";

    private final EventServer server;

    WebPages(EventServer server) {
        this.server = server;
    }

    void handle(Call c, List<String> p) throws IOException {
        int n = p.size();
        String first = n == 0 ? "" : p.get(0);
        if (first.equals("login") && n == 1) login(c);
        else if (first.equals("login") && n == 2 && p.get(1).equals("dismiss")) dismissed(c);
        else if (first.equals("content") && n == 2) content(c, EventServer.idOf(p.get(1)));
        else if (first.equals("collection") && n == 2) collection(c, EventServer.idOf(p.get(1)));
        else if (first.equals("time_line") && n == 3 && p.get(2).equals("new")) posting(c, EventServer.idOf(p.get(1)), null, c.query.getOrDefault("parent", ""));
        else if (first.equals("time_line") && n == 3) sharedPosting(c, EventServer.idOf(p.get(1)), EventServer.idOf(p.get(2)));
        else if (first.equals("time_line") && n == 4 && p.get(3).equals("edit")) posting(c, EventServer.idOf(p.get(1)), EventServer.idOf(p.get(2)), "");
        else if (first.equals("time_line") && n == 4 && p.get(3).equals("comment")) {
            postingOf(c, EventServer.idOf(p.get(1)), EventServer.idOf(p.get(2)));
            posting(c, EventServer.idOf(p.get(1)), null, p.get(2));
        } else if (first.equals("profile") && n == 2) profile(c, EventServer.idOf(p.get(1)));
        else if (first.equals("quiz") && n == 3 && p.get(2).equals("highscore")) highscores(c, EventServer.idOf(p.get(1)));
        else if (first.equals("quiz") && n == 4 && p.get(2).equals("highscore") && p.get(3).equals("submit")) submitHighscore(c, EventServer.idOf(p.get(1)));
        else if (first.equals("alt_agenda") && n == 1) {
            c.only("GET");
            EventServer.json(c, 200, server.list(c, "agenda_item", null));
        } else throw new HttpError(404, "Not found");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    private String text(Call c, JsonObject row, String field) {
        return server.data.text(row.get(field), c.lang, c.base, c.flavor);
    }

    /** An absolute URL for a local path given as `next` ("/..."), or null. */
    private static String next(Call c, String next) {
        return next != null && next.startsWith("/") && !next.startsWith("//") ? c.base + next.substring(1) : null;
    }

    void dismissed(Call c) throws IOException {
        EventServer.html(c, 200, page("Done", "<p>You can close this page.</p>"));
    }

    private void login(Call c) throws IOException {
        c.only("GET", "POST");
        String error = "";
        if (c.method.equals("POST")) {
            Map<String, String> f = c.form();
            for (JsonObject user : server.data.users.values()) {
                if (user.get("_login").getAsString().equals(f.get("login")) && user.get("_password").getAsString().equals(f.get("password"))) {
                    String sid = server.login(user.get("id").getAsLong());
                    c.ex.getResponseHeaders().add("Set-Cookie", EventServer.SESSION_COOKIE + "=" + sid + "; Path=/; HttpOnly");
                    String target = next(c, c.query.get("next"));
                    EventServer.redirect(c, 303, target == null ? LOGIN_DISMISS : target);
                    return;
                }
            }
            error = "<p class=\"error\">Wrong user name or password.</p>";
        }
        EventServer.html(c, error.isEmpty() ? 200 : 401, page("Log in", error + "<form method=\"post\">"
                + "<p><label>User name <input name=\"login\" autocomplete=\"username\"></label></p>"
                + "<p><label>Password <input name=\"password\" type=\"password\"></label></p>"
                + "<p><button type=\"submit\">Log in</button></p></form>"));
    }

    private void content(Call c, long id) throws IOException {
        c.only("GET");
        JsonObject row = c.event.row("content", id);
        if (row == null || EventData.deleted(row)) throw new HttpError(404, "Not found");
        String img = text(c, row, "headerImg");
        String body = row.has("_text") ? "<p>" + esc(text(c, row, "_text")).replace("\n", "<br>") + "</p>"
                : HtmlRenderer.builder().build().render(Parser.builder().build().parse(text(c, row, "markdown")));
        EventServer.html(c, 200, page(text(c, row, "title"), (img.isEmpty() ? "" : "<img src=\"" + esc(img) + "\" alt=\"\">") + body));
    }

    private void collection(Call c, long id) throws IOException {
        c.only("GET");
        JsonObject row = c.event.row("collection", id);
        if (row == null || EventData.deleted(row)) throw new HttpError(404, "Not found");
        int pages = row.get("numPages").getAsInt();
        int pageNo;
        try {
            pageNo = Integer.parseInt(c.query.containsKey("page") ? c.query.get("page") : "1");
        } catch (NumberFormatException e) {
            throw new HttpError(400, "Bad page");
        }
        pageNo = Math.max(1, Math.min(pages, pageNo));
        long appId = c.event.eventApp().get("id").getAsLong();
        c.ex.getResponseHeaders().add("Set-Cookie", "app-" + appId + ".collection." + id + ".page=" + pageNo + "; Path=/");
        EventServer.html(c, 200, page(text(c, row, "title"), "<p>Page " + pageNo + " of " + pages + "</p>"
                + (pageNo > 1 ? "<a href=\"?page=" + (pageNo - 1) + "\">Back</a> " : "")
                + (pageNo < pages ? "<a href=\"?page=" + (pageNo + 1) + "\">Next</a>" : "")));
    }

    /** A posting of the timeline that isn't deleted, else 404. */
    private JsonObject postingOf(Call c, long timelineId, long postingId) {
        JsonObject posting = c.event.row("time_line_posting", postingId);
        if (posting == null || EventData.deleted(posting) || posting.get("_time_line").getAsLong() != timelineId) {
            throw new HttpError(404, "Not found");
        }
        return posting;
    }

    private String userName(long userId) {
        JsonObject user = server.data.users.get(userId);
        return user.get("first_name").getAsString() + " " + user.get("last_name").getAsString();
    }

    /** A shared posting: its text and author, then its comments. */
    private void sharedPosting(Call c, long timelineId, long postingId) throws IOException {
        c.only("GET");
        JsonObject posting = postingOf(c, timelineId, postingId);
        StringBuilder body = new StringBuilder("<p>" + esc(posting.get("text").getAsString()) + "</p><ul>");
        for (JsonObject comment : c.event.table("time_line_posting").values()) {
            JsonElement parent = comment.get("parent");
            if (parent != null && !parent.isJsonNull() && parent.getAsLong() == postingId && !EventData.deleted(comment)) {
                body.append("<li>").append(esc(userName(comment.get("author").getAsLong()))).append(": ")
                        .append(esc(comment.get("text").getAsString())).append("</li>");
            }
        }
        EventServer.html(c, 200, page(userName(posting.get("author").getAsLong()), body + "</ul>"));
    }

    /** A user's profile: name and picture, with a link to `next` when given. */
    private void profile(Call c, long userId) throws IOException {
        c.only("GET");
        JsonObject user = server.data.users.get(userId);
        if (user == null) throw new HttpError(404, "Not found");
        String img = server.data.text(user.get("profile_img"), c.lang, c.base, c.flavor);
        String target = next(c, c.query.get("next"));
        EventServer.html(c, 200, page(userName(userId), (img.isEmpty() ? "" : "<img src=\"" + esc(img) + "\" alt=\"\">")
                + (target == null ? "" : "<p><a href=\"" + esc(target) + "\">Close</a></p>")));
    }

    /** New posting (postingId null; parent, the id of the commented posting, or "") or edit of one's own posting. */
    private void posting(Call c, long timelineId, Long postingId, String parent) throws IOException {
        c.only("GET", "POST");
        if (c.event.row("time_line", timelineId) == null) throw new HttpError(404, "Not found");
        JsonObject user = server.sessionUser(c);
        if (user == null) {
            if (c.method.equals("POST")) throw new HttpError(403, "Login required");
            EventServer.redirect(c, 302, c.flavor + "login/?next=" + encode(c.pathAndQuery()));
            return;
        }
        JsonObject posting = null;
        if (postingId != null) {
            posting = postingOf(c, timelineId, postingId);
            if (posting.get("author").getAsLong() != user.get("id").getAsLong()) {
                EventServer.html(c, 403, page("Not allowed", "<p>Only the author can edit this posting.</p>"));
                return;
            }
        }
        String error = "";
        if (c.method.equals("POST")) {
            String text = c.form().getOrDefault("text", "").trim();
            if (!text.isEmpty()) {
                if (posting == null) {
                    posting = new JsonObject();
                    posting.addProperty("id", c.event.nextId("time_line_posting"));
                    posting.addProperty("_time_line", timelineId);
                    posting.addProperty("author", user.get("id").getAsLong());
                    posting.addProperty("parent", parent.isEmpty() ? null : EventServer.idOf(parent));
                    posting.add("image", null);
                    posting.addProperty("deleted", false);
                    EventServer.markChanged(posting);
                    posting.add("created_at", posting.get("updated_at"));
                    c.event.table("time_line_posting").put(posting.get("id").getAsLong(), posting);
                }
                posting.addProperty("text", text);
                EventServer.markChanged(posting);
                String target = next(c, c.query.get("next"));
                EventServer.redirect(c, 303, target == null ? c.base + "dismiss" : target);
                return;
            }
            error = "<p class=\"error\">Please write something.</p>";
        }
        String old = posting == null ? "" : posting.get("text").getAsString();
        String title = posting != null ? "Edit posting" : parent.isEmpty() ? "New posting" : "New comment";
        EventServer.html(c, error.isEmpty() ? 200 : 400, page(title, error + "<form method=\"post\">"
                + "<p><textarea name=\"text\" rows=\"6\" cols=\"40\">" + esc(old) + "</textarea></p>"
                + "<p><button type=\"submit\">Save</button></p></form>"));
    }

    private JsonObject quiz(Call c, long quizId) {
        JsonObject quiz = c.event.row("quiz", quizId);
        if (quiz == null || EventData.deleted(quiz)) throw new HttpError(404, "Not found");
        return quiz;
    }

    private void highscores(Call c, long quizId) throws IOException {
        c.only("GET");
        JsonObject quiz = quiz(c, quizId);
        EventServer.html(c, 200, page("Highscores: " + text(c, quiz, "title"), table(c, quizId, c.query.get("device"))));
    }

    /** Step 1 stores a result as "anonymous" and asks for a name; step 2 sets the name. */
    private void submitHighscore(Call c, long quizId) throws IOException {
        c.only("POST");
        JsonObject quiz = quiz(c, quizId);
        Map<String, String> f = c.form();
        List<JsonObject> list = c.event.highscores.computeIfAbsent(quizId, k -> new ArrayList<>());
        String intro;
        try {
            if ("saveQuizResultStep1".equals(f.get("action"))) {
                JsonObject entry = new JsonObject();
                entry.addProperty("id", list.size() + 1L);
                entry.addProperty("user", "anonymous");
                entry.addProperty("points", Integer.parseInt(f.get("points")));
                entry.addProperty("completionDuration", Double.parseDouble(f.get("completionDuration")));
                entry.addProperty("completionTimeStamp", f.getOrDefault("completionTimeStamp", ""));
                entry.addProperty("device", f.getOrDefault("device", ""));
                list.add(entry);
                intro = "<p>Saved. Your rank: " + (sorted(list).indexOf(entry) + 1) + "</p>"
                        + "<form method=\"post\"><input type=\"hidden\" name=\"action\" value=\"saveQuizResultStep2\">"
                        + "<input type=\"hidden\" name=\"id\" value=\"" + entry.get("id") + "\">"
                        + "<input type=\"hidden\" name=\"device\" value=\"" + esc(f.getOrDefault("device", "")) + "\">"
                        + "<p><label>Your name <input name=\"user\"></label> <button type=\"submit\">Save name</button></p></form>";
            } else if ("saveQuizResultStep2".equals(f.get("action"))) {
                int index = Integer.parseInt(f.get("id")) - 1;
                String user = f.getOrDefault("user", "").trim();
                if (index < 0 || index >= list.size()) throw new HttpError(404, "No such result");
                if (!user.isEmpty()) list.get(index).addProperty("user", user);
                intro = "<p>Thank you.</p>";
            } else {
                throw new HttpError(400, "Unknown action");
            }
        } catch (NumberFormatException | NullPointerException e) {
            throw new HttpError(400, "Bad highscore data");
        }
        EventServer.html(c, 200, page("Highscores: " + text(c, quiz, "title"), intro + table(c, quizId, f.get("device"))));
    }

    private static List<JsonObject> sorted(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>(list);
        out.sort(Comparator.<JsonObject>comparingInt(h -> -h.get("points").getAsInt())
                .thenComparingDouble(h -> h.get("completionDuration").getAsDouble()));
        return out;
    }

    private static String table(Call c, long quizId, String device) {
        List<JsonObject> list = c.event.highscores.get(quizId);
        if (list == null || list.isEmpty()) return "<p>No results yet.</p>";
        StringBuilder s = new StringBuilder("<table><tr><th>#</th><th>Name</th><th>Points</th><th>Seconds</th></tr>");
        int rank = 0;
        for (JsonObject h : sorted(list)) {
            boolean mine = device != null && !device.isEmpty() && device.equals(h.get("device").getAsString());
            s.append(mine ? "<tr class=\"mine\">" : "<tr>").append("<td>").append(++rank).append("</td><td>")
                    .append(esc(h.get("user").getAsString())).append("</td><td>").append(h.get("points").getAsInt())
                    .append("</td><td>").append(h.get("completionDuration").getAsDouble()).append("</td></tr>");
        }
        return s.append("</table>").toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** /media/<name>: a one-colour PNG placeholder, its colour taken from the name. */
    static void image(Call c) throws IOException {
        c.only("GET");
        int rgb = c.path.get(c.path.size() - 1).hashCode() & 0xffffff;
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        EventServer.send(c, 200, "image/png", out.toByteArray());
    }
}
