// API replacement server (test code): the in-memory data the server answers from, loaded from
// the seed file. Records are plain maps with the seed file's keys; tests may read and change them.
package dratefen.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class State {
    /** Articles and ads: id, type (image, gif, text, ad), title, imgurl, imgsample, width, height,
     *  timestamp, up, down, shares, tag, state (published, pending, rejected), allow_comment,
     *  featured, user_id. */
    public final List<Map<String, Object>> articles;
    /** id, login, pass, email, icon, wb, qq, state, fbid, likes, downs, collect (article ids). */
    public final List<Map<String, Object>> users;
    /** id, aid, reply_id ("0" for a top-level comment), content, username, icon, user_id. */
    public final List<Map<String, Object>> comments;
    /** msgid, title, pings, launched. */
    public final List<Map<String, Object>> pushMessages;
    /** Added by the server: reports {aid, cid, reason}, tokens {token, user_id or msgid}. */
    public final List<Map<String, Object>> reports = new ArrayList<>();
    public final List<Map<String, Object>> tokens = new ArrayList<>();
    /** Added by the server: every request it was sent, as scheme://host/path. */
    public final List<String> requests = new ArrayList<>();
    public final Map<String, Object> version;
    /** Folder of the seed file; image files are served from it. */
    public final File dataDir;
    private long lastId;

    @SuppressWarnings("unchecked")
    State(File seed) throws IOException {
        Map<String, Object> root = (Map<String, Object>) Json.parse(
                new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
        dataDir = seed.getAbsoluteFile().getParentFile();
        articles = (List<Map<String, Object>>) root.get("articles");
        users = (List<Map<String, Object>>) root.get("users");
        comments = (List<Map<String, Object>>) root.get("comments");
        pushMessages = (List<Map<String, Object>>) root.get("push");
        version = (Map<String, Object>) root.get("version");
        // Seed articles give their age in seconds; the timestamp counts back from now.
        long now = System.currentTimeMillis() / 1000L;
        for (Map<String, Object> a : articles) {
            if (a.containsKey("age")) a.put("timestamp", now - num(a.remove("age")));
            lastId = Math.max(lastId, num(a.get("id")));
        }
        for (Map<String, Object> c : comments) lastId = Math.max(lastId, num(c.get("id")));
    }

    public synchronized String newId() {
        return String.valueOf(++lastId);
    }

    public Map<String, Object> article(String id) {
        return find(articles, "id", id);
    }

    public Map<String, Object> comment(String id) {
        return find(comments, "id", id);
    }

    public Map<String, Object> user(String id) {
        return find(users, "id", id);
    }

    public Map<String, Object> userByLogin(String login) {
        return find(users, "login", login);
    }

    static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
        for (Map<String, Object> m : list) {
            if (value != null && value.equals(str(m.get(key)))) return m;
        }
        return null;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static long num(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            return Long.parseLong(str(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Map<String, Object> m, String key) {
        Object o = m.get(key);
        if (o == null) {
            o = new ArrayList<>();
            m.put(key, o);
        }
        return (List<Object>) o;
    }
}
