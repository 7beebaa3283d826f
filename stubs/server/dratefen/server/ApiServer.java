// API replacement server (test code): stands in for the app's backend on ports 80 and 443 of this
// machine. It routes by path whatever the host and computes every answer from State.
package dratefen.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static dratefen.server.State.list;
import static dratefen.server.State.map;
import static dratefen.server.State.num;
import static dratefen.server.State.str;

public final class ApiServer {
    /** Password of stubs/server.p12, the server's key and the JVM's trust store. */
    public static final String KEYSTORE_PASSWORD = "dratefen";

    private static final Pattern FEED = Pattern.compile(
            "^/(featured|hot|fresh|random|article/list/\\w+?|article/history/\\d{4}-\\d{2}-\\d{2}|user/my/\\w+?|collect/list)/?(\\d+)?(?:/(\\d+))?/?$");
    private static final Pattern COMMENTS = Pattern.compile("^/comment/getcomment/([^/]+)/?$");
    private static final Pattern MORE_REPLY = Pattern.compile("^/comment/moreReply/([^/]+)/([^/]+)/?$");
    private static final Pattern CREATE = Pattern.compile("^/comment/create/([^/]+)/?$");
    private static final Pattern REPORT = Pattern.compile("^/comment/report/([^/]+)/([^/]+)/?$");
    private static final Pattern SHARE = Pattern.compile("^/article/addShare/([^/]+)/?$");
    private static final Pattern IMAGE = Pattern.compile("^/img/([\\w.-]+)$");
    private static final Pattern PICTURE = Pattern.compile("^/([^/]+)/picture/?$");

    private static State state;
    private static boolean started;

    private ApiServer() {
    }

    /** Starts the server once per JVM, on 127.0.0.1 ports 80 (HTTP) and 443 (HTTPS). */
    public static synchronized void start() {
        if (started) return;
        reset();
        try {
            InetAddress local = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
            HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("dratefen.keystore", "stubs/server.p12"))) {
                ks.load(in, KEYSTORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer s : new HttpServer[] {http, https}) {
                s.createContext("/", ApiServer::handle);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "api-server");
                    t.setDaemon(true);
                    return t;
                }));
            }
            // The dispatcher threads inherit daemon status from the thread that starts them, so
            // a running server never keeps the JVM alive.
            Thread starter = new Thread(() -> {
                http.start();
                https.start();
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (Exception e) {
            throw new IllegalStateException("API server did not start", e);
        }
        started = true;
    }

    /** The data the server answers from. */
    public static synchronized State state() {
        if (state == null) reset();
        return state;
    }

    /** Reloads the data from the seed file (system property dratefen.seed, else stubs/data/seed.json). */
    public static synchronized void reset() {
        try {
            state = new State(new File(System.getProperty("dratefen.seed", "stubs/data/seed.json")));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Answer {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
    }

    private static void handle(HttpExchange ex) throws IOException {
        Answer a = new Answer();
        try {
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            synchronized (ApiServer.class) {
                state().requests.add((ex instanceof HttpsExchange ? "https://" : "http://")
                        + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getPath());
                route(ex.getRequestURI().getPath(), q, a);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            a.code = 500;
            a.type = "text/plain";
            a.body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", a.type);
        ex.sendResponseHeaders(a.code, a.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(a.body);
        }
        ex.close();
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void json(Answer a, Object value) {
        a.body = Json.write(value).getBytes(StandardCharsets.UTF_8);
    }

    private static void notFound(Answer a) {
        a.code = 404;
        a.type = "text/plain";
        a.body = "not found".getBytes(StandardCharsets.UTF_8);
    }

    private static void route(String path, Map<String, String> q, Answer a) {
        State s = state();
        Matcher m;
        if ((m = FEED.matcher(path)).matches()) {
            feed(s, m.group(1), m.group(2) == null ? 1 : Integer.parseInt(m.group(2)),
                    m.group(3) == null ? 10 : Integer.parseInt(m.group(3)), q, a);
        } else if ((m = COMMENTS.matcher(path)).matches()) {
            int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
            int count = q.containsKey("count") ? Integer.parseInt(q.get("count")) : 10;
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> c : topComments(s, m.group(1))) {
                List<Object> replies = new ArrayList<>();
                for (Map<String, Object> r : replies(s, str(c.get("id")))) {
                    if (replies.size() < 3) replies.add(commentItem(r));
                }
                Map<String, Object> item = commentItem(c);
                item.put("reply", replies);
                item.put("reply_num", replies(s, str(c.get("id"))).size());
                items.add(item);
            }
            // An article without comments gets an empty answer, which the app shows as "no comments".
            if (items.isEmpty()) a.body = new byte[0];
            else json(a, map("items", slice(items, page, count)));
        } else if ((m = MORE_REPLY.matcher(path)).matches()) {
            List<Object> items = new ArrayList<>();
            List<Map<String, Object>> replies = replies(s, m.group(2));
            for (int k = 3; k < replies.size(); k++) items.add(commentItem(replies.get(k)));
            json(a, map("items", items));
        } else if ((m = CREATE.matcher(path)).matches()) {
            create(s, m.group(1), q, a);
        } else if ((m = REPORT.matcher(path)).matches()) {
            String aid = m.group(1), cid = m.group(2);
            if (s.article(aid) == null || !(cid.equals("9999") || s.comment(cid) != null)) {
                json(a, map("status", 1, "err", 1, "err_msg", "nothing to report"));
            } else {
                s.reports.add(map("aid", aid, "cid", cid, "reason", q.getOrDefault("reason", "")));
                json(a, map("status", 0));
            }
        } else if ((m = SHARE.matcher(path)).matches()) {
            Map<String, Object> art = s.article(m.group(1));
            if (art == null) {
                json(a, map("status", 1, "err", 1, "err_msg", "no such article"));
            } else {
                art.put("shares", num(art.get("shares")) + 1);
                json(a, map("status", 0, "shares", art.get("shares")));
            }
        } else if (path.equals("/version/info")) {
            json(a, s.version);
        } else if (path.equals("/user/signin")) {
            signin(s, q, a);
        } else if (path.equals("/user/v2/signup")) {
            String login = q.getOrDefault("login", "").trim();
            if (login.isEmpty()) json(a, map("err", 1, "err_msg", "login is empty"));
            else if (s.userByLogin(login) != null) json(a, map("err", 2, "err_msg", "login already taken"));
            else {
                s.users.add(map("id", s.newId(), "login", login, "pass", q.getOrDefault("pass", "")));
                json(a, map("err", 0));
            }
        } else if (path.equals("/push")) {
            push(s, q, a);
        } else if (path.equals("/audit/list")) {
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> art : s.articles) {
                if ("pending".equals(art.get("state"))) {
                    data.add(map("id", str(art.get("id")), "content", str(art.get("title")),
                            "tag", str(art.get("tag")), "image", str(art.get("imgurl"))));
                }
            }
            json(a, map("err", 0, "data", data));
        } else if (path.equals("/audit/verdict")) {
            Map<String, Object> art = s.article(q.get("id"));
            if (art == null || !"pending".equals(art.get("state"))) {
                json(a, map("err", 1, "err_msg", "no such pending article"));
            } else {
                art.put("state", num(q.get("ret")) > 0 ? "published" : "rejected");
                json(a, map("err", 0, "id", str(art.get("id")), "state", art.get("state")));
            }
        } else if ((m = IMAGE.matcher(path)).matches()) {
            image(new File(s.dataDir, m.group(1)), a);
        } else if ((m = PICTURE.matcher(path)).matches()) {
            Map<String, Object> u = s.user(m.group(1));
            if (u == null) u = State.find(s.users, "fbid", m.group(1));
            String icon = u == null ? "" : str(u.get("icon"));
            if (icon.contains("/img/")) image(new File(s.dataDir, icon.substring(icon.lastIndexOf('/') + 1)), a);
            else notFound(a);
        } else if (path.equals("/")) {
            StringBuilder b = new StringBuilder("<html><body><ul>");
            for (Map<String, Object> p : s.pushMessages) {
                b.append("<li>").append(escape(str(p.get("title")))).append("</li>");
            }
            a.type = "text/html; charset=utf-8";
            a.body = b.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
        } else {
            notFound(a);
        }
    }

    private static void image(File f, Answer a) {
        if (!f.isFile()) {
            notFound(a);
            return;
        }
        String n = f.getName();
        a.type = n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif" : "image/jpeg";
        try {
            a.body = Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // Paging token ("ymd"): the time in seconds at which page 1 was computed. Later pages send it
    // back and see only items from before it, so new items never shift the pages in between.
    private static void feed(State s, String name, int page, int count, Map<String, String> q, Answer a) {
        long now = System.currentTimeMillis() / 1000L;
        long cutoff = page > 1 && q.getOrDefault("ymd", "").matches("\\d+") ? Long.parseLong(q.get("ymd")) : now;
        Map<String, Object> user = s.user(q.get("identify_id"));
        List<Map<String, Object>> items = new ArrayList<>();
        Comparator<Map<String, Object>> newest = Comparator.comparingLong(x -> -num(x.get("timestamp")));
        Comparator<Map<String, Object>> order = newest;
        for (Map<String, Object> art : s.articles) {
            if (num(art.get("timestamp")) > cutoff) continue;
            boolean published = !art.containsKey("state") || "published".equals(art.get("state"));
            boolean ad = "ad".equals(art.get("type"));
            boolean image = !ad && str(art.get("imgurl")).length() > 0;
            String id = str(art.get("id"));
            boolean keep;
            switch (name) {
                case "featured": keep = published && Boolean.TRUE.equals(art.get("featured")); break;
                case "hot": case "fresh": case "random": keep = published; break;
                case "article/list/latest": case "article/list/suggest": keep = published && !ad; break;
                case "article/list/day": keep = published && !ad && num(art.get("timestamp")) > cutoff - 86400; break;
                case "article/list/week": keep = published && !ad && num(art.get("timestamp")) > cutoff - 7 * 86400; break;
                case "article/list/month": keep = published && !ad && num(art.get("timestamp")) > cutoff - 30 * 86400; break;
                case "article/list/imgrank": case "article/list/images": keep = published && image; break;
                case "user/my/like": keep = user != null && list(user, "likes").contains(id); break;
                case "collect/list": keep = user != null && list(user, "collect").contains(id); break;
                case "user/my/articles": keep = user != null && str(user.get("id")).equals(str(art.get("user_id"))); break;
                case "user/my/participate":
                    keep = false;
                    for (Map<String, Object> c : s.comments) {
                        keep |= user != null && id.equals(str(c.get("aid"))) && str(user.get("id")).equals(str(c.get("user_id")));
                    }
                    break;
                default:
                    if (!name.startsWith("article/history/")) {
                        notFound(a);
                        return;
                    }
                    LocalDate day = LocalDate.parse(name.substring("article/history/".length()));
                    long end = day.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
                    keep = published && !ad && num(art.get("timestamp")) < end;
            }
            if (keep) items.add(art);
        }
        if (name.equals("hot") || name.equals("article/list/imgrank") || name.matches("article/list/(day|week|month)")) {
            order = Comparator.<Map<String, Object>>comparingLong(x -> -num(x.get("up"))).thenComparing(newest);
        } else if (name.equals("article/list/suggest")) {
            order = Comparator.<Map<String, Object>>comparingLong(x -> -score(s, x)).thenComparing(newest);
        }
        items.sort(order);
        if (name.equals("random")) Collections.shuffle(items, new Random(cutoff));
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> art : items) data.add(item(s, art, user));
        json(a, map("ymd", String.valueOf(cutoff), "data", slice(data, page, count)));
    }

    private static long score(State s, Map<String, Object> art) {
        return num(art.get("up")) - num(art.get("down")) + num(art.get("shares"))
                + 2L * topComments(s, str(art.get("id"))).size();
    }

    private static Map<String, Object> item(State s, Map<String, Object> art, Map<String, Object> user) {
        String id = str(art.get("id"));
        if ("ad".equals(art.get("type"))) {
            Map<String, Object> ad = map("type", "ad", "id", id);
            ad.putAll(art);
            return ad;
        }
        String img = str(art.get("imgurl"));
        return map("type", str(art.get("type")), "id", id, "title", str(art.get("title")),
                "imgurl", img, "imgsample", art.containsKey("imgsample") ? str(art.get("imgsample")) : img,
                "width", num(art.get("width")), "height", num(art.get("height")),
                "timestamp", num(art.get("timestamp")), "up", num(art.get("up")), "down", num(art.get("down")),
                "comments", topComments(s, id).size(), "shares", num(art.get("shares")),
                "isup", user != null && list(user, "likes").contains(id) ? 1 : 0,
                "isdown", user != null && list(user, "downs").contains(id) ? 1 : 0,
                "tag", str(art.get("tag")), "state", str(art.get("state")),
                "allow_comment", !Boolean.FALSE.equals(art.get("allow_comment")));
    }

    private static List<Object> slice(List<Object> all, int page, int count) {
        int from = Math.min(all.size(), Math.max(0, (page - 1) * count));
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + count)));
    }

    private static List<Map<String, Object>> topComments(State s, String aid) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> c : s.comments) {
            if (aid.equals(str(c.get("aid"))) && "0".equals(str(c.get("reply_id")))) l.add(c);
        }
        return l;
    }

    private static List<Map<String, Object>> replies(State s, String cid) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> c : s.comments) {
            if (cid.equals(str(c.get("reply_id")))) l.add(c);
        }
        return l;
    }

    private static Map<String, Object> commentItem(Map<String, Object> c) {
        return map("id", str(c.get("id")), "pid", str(c.get("aid")), "content", escape(str(c.get("content"))),
                "username", str(c.get("username")), "reply_id", str(c.get("reply_id")), "icon", str(c.get("icon")));
    }

    private static String escape(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    // aid "null" creates an article, which waits for review; any other aid adds a comment to it.
    private static void create(State s, String aid, Map<String, String> q, Answer a) {
        String content = q.getOrDefault("content", "").trim();
        String username = "true".equals(q.get("anonymous")) ? "" : q.getOrDefault("username", "");
        String id = null;
        String replyId = "0";
        if (content.isEmpty()) {
            json(a, map("status", 1, "err", 1, "err_msg", "content is empty"));
            return;
        }
        if (aid.equals("null")) {
            aid = s.newId();
            s.articles.add(map("id", aid, "type", "text", "title", content, "imgurl", "", "imgsample", "",
                    "width", 0L, "height", 0L, "timestamp", System.currentTimeMillis() / 1000L,
                    "up", 0L, "down", 0L, "shares", 0L, "tag", "", "state", "pending",
                    "allow_comment", !"false".equals(q.get("allow_comment")), "featured", false,
                    "user_id", q.getOrDefault("identify_id", "")));
            id = "0";
        } else {
            Map<String, Object> art = s.article(aid);
            Map<String, Object> parent = s.comment(q.getOrDefault("reply_id", "0"));
            if (art == null) {
                json(a, map("status", 1, "err", 2, "err_msg", "no such article"));
                return;
            }
            if (Boolean.FALSE.equals(art.get("allow_comment"))) {
                json(a, map("status", 1, "err", 3, "err_msg", "comments are closed"));
                return;
            }
            if (parent != null) {
                // A reply to a reply joins the thread of its top-level comment.
                replyId = "0".equals(str(parent.get("reply_id"))) ? str(parent.get("id")) : str(parent.get("reply_id"));
            }
            id = s.newId();
            s.comments.add(map("id", id, "aid", aid, "reply_id", replyId, "content", content, "username", username,
                    "icon", q.getOrDefault("icon", ""), "user_id", q.getOrDefault("identify_id", "")));
        }
        json(a, map("status", 0, "aid", aid, "cid", id, "content", escape(content), "username", username,
                "reply_id", replyId));
    }

    private static void signin(State s, Map<String, String> q, Answer a) {
        Map<String, Object> u = s.userByLogin(q.get("login"));
        if (u == null || !str(u.get("pass")).equals(q.get("pass"))) {
            json(a, map("err", 1, "err_msg", "wrong login or password"));
            return;
        }
        String uid = str(u.get("id"));
        String token = "t" + uid + "-" + (s.tokens.size() + 1);
        s.tokens.add(map("token", token, "user_id", uid));
        long all = 0, published = 0, pending = 0;
        for (Map<String, Object> art : s.articles) {
            if (!uid.equals(str(art.get("user_id")))) continue;
            all++;
            if ("published".equals(art.get("state"))) published++;
            if ("pending".equals(art.get("state"))) pending++;
        }
        json(a, map("err", 0, "token", token,
                "user", map("id", uid, "icon", str(u.get("icon")), "login", str(u.get("login")),
                        "email", str(u.get("email")), "wb", str(u.get("wb")), "qq", str(u.get("qq")),
                        "state", str(u.get("state"))),
                "userdata", map("articles", map("t_all", all, "t", published, "a", pending))));
    }

    // With msgid: the ping-back for that push message ("s=launched" when the app was opened from
    // it). Without: a device registers. Both answer a device token.
    private static void push(State s, Map<String, String> q, Answer a) {
        String msgid = q.get("msgid");
        if (msgid != null) {
            Map<String, Object> p = State.find(s.pushMessages, "msgid", msgid);
            if (p == null) {
                json(a, map("status", 1, "msg", "no such message"));
                return;
            }
            p.put("launched".equals(q.get("s")) ? "launched" : "pings",
                    num(p.get("launched".equals(q.get("s")) ? "launched" : "pings")) + 1);
        }
        String token = "d" + (s.tokens.size() + 1);
        s.tokens.add(map("token", token, "msgid", msgid == null ? "" : msgid));
        json(a, map("status", 0, "msg", token));
    }
}
