// Stand-in for the app's web service (the real server can't be had). Tests and the start command
// start it in-process; main(String[] args) runs it on its own (port argument, default 8080).
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers the app's POST calls under /api/ from its own memory, seeded from stubs/server/data.json.
 * Every call but auth/token needs "Authorization: Bearer <token from auth/token>".
 */
public class ApiServer {

    /**
     * Serves the app's /api/ calls from in-memory maps seeded once from the data file and bound to
     * the loopback address only, so each start begins from the file's contents and nothing a call
     * writes outlives stop; handle checks the bearer token, route picks the call, and the test
     * methods read or change the same state under the same lock.
     */
    static final String DATA_FILE = "stubs/server/data.json";
    static final String EXPIRED = "Your session has expired, please log in again";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Data file and state use snake_case names: questionId <-> question_id. */
    static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    static class User {
        int userId, appId, type, userExpire;
        String name, email, phone, password, socialId, rememberToken, deviceId, deviceToken;
    }

    static class Category {
        int categoryId;
        String categoryName;
        boolean lockedForFree;
    }

    static class Answer {
        int answerId, imageId, isCorrect;
        String imageUrl, answer;
    }

    static class Question {
        int questionId, categoryId, imageId;
        String imageUrl, question, explanation, reference, referenceUrl, createdAt, updatedAt;
        List<Answer> answers;
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final JsonObject data;

    private final Set<String> jwts = new HashSet<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Category> categories = new LinkedHashMap<>();
    private final Map<Integer, Question> questions = new LinkedHashMap<>();
    private final Map<Integer, Long> deletedAt = new LinkedHashMap<>();        // question id -> epoch s
    private final Map<Integer, Map<Integer, Integer>> answers = new HashMap<>();   // user -> question -> answer
    private final Map<Integer, Map<Integer, Integer>> bookmarks = new HashMap<>(); // user -> question -> 0/1
    private final Map<String, Long> durations = new HashMap<>();               // "user:video" -> seconds
    private final List<String> resetMails = new ArrayList<>();
    private int nextUserId = 1;
    private int currentVersion, minVersion;
    private boolean acceptPayments;

    private ApiServer(int port, JsonObject data) throws IOException {
        this.data = data;
        JsonObject settings = data.getAsJsonObject("settings");
        currentVersion = settings.get("current_app_version").getAsInt();
        minVersion = settings.get("min_app_version").getAsInt();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            Category c = GSON.fromJson(e, Category.class);
            categories.put(c.categoryId, c);
        }
        for (JsonElement e : data.getAsJsonArray("questions")) {
            Question q = GSON.fromJson(e, Question.class);
            questions.put(q.questionId, q);
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            addUser(GSON.fromJson(e, User.class));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-api");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/api/", this::handle);
    }

    /** Starts on port (0 = any free port), loading stubs/server/data.json from the working directory. */
    public static ApiServer start(int port) throws IOException {
        JsonObject data = JsonParser.parseString(
                Files.readString(Path.of(DATA_FILE), StandardCharsets.UTF_8)).getAsJsonObject();
        ApiServer server = new ApiServer(port, data);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in web service listening on " + server.url());
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/"; }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- controls and checks for tests ----

    public synchronized void acceptPayments(boolean accept) { acceptPayments = accept; }

    public synchronized void setAppVersions(int current, int min) {
        currentVersion = current;
        minVersion = min;
    }

    public synchronized void changeQuestion(int questionId, String newText) {
        Question q = questions.get(questionId);
        if (q == null) throw new IllegalArgumentException("No question " + questionId);
        q.question = newText;
        q.updatedAt = TIME.format(LocalDateTime.now(ZoneOffset.UTC));
    }

    public synchronized void deleteQuestion(int questionId) {
        if (questions.remove(questionId) == null) throw new IllegalArgumentException("No question " + questionId);
        deletedAt.put(questionId, now());
    }

    public synchronized Integer userIdOf(String email) {
        User u = userByEmail(email);
        return u == null ? null : u.userId;
    }

    /** Question id -> answer id, as the user's syncs stored them. */
    public synchronized Map<Integer, Integer> answersOf(int userId) {
        return new HashMap<>(answers.getOrDefault(userId, Map.of()));
    }

    public synchronized String pushTokenOf(int userId) {
        User u = users.get(userId);
        return u == null ? null : u.deviceToken;
    }

    public synchronized Long downloadDurationOf(int userId, int videoId) {
        return durations.get(userId + ":" + videoId);
    }

    /** E-mail addresses that forgot-password sent a reset link to, oldest first. */
    public synchronized List<String> resetMailsSent() { return new ArrayList<>(resetMails); }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JsonObject reply;
        try {
            String path = ex.getRequestURI().getPath().substring("/api/".length());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = parseForm(body);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String jwt = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
            synchronized (this) {
                if (!path.equals("auth/token") && !jwts.contains(jwt)) {
                    code = 401;
                    reply = reply(0, "Unauthorized", null);
                } else {
                    reply = route(path, form);
                    if (reply == null) {
                        code = 404;
                        reply = reply(0, "Unknown call: " + path, null);
                    }
                }
            }
        } catch (RuntimeException e) {
            code = 500;
            reply = reply(0, "Server error: " + e, null);
        }
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject route(String path, Map<String, String> f) {
        switch (path) {
            case "auth/token": return token(f);
            case "user/signup": return signup(f);
            case "user/social-signup": return socialSignup(f);
            case "user/login": return login(f);
            case "user/forgot-password": return forgotPassword(f);
            case "settings": return settings();
            case "payment": return payment(f);
        }
        User user = users.get(intOf(f.get("user_id")));
        boolean sessionCall = List.of("user/update-token", "user/logout", "states", "package-detail",
                "qa-data", "sync", "video/download-duration").contains(path);
        if (!sessionCall) return null;
        String remember = f.get("remember_token");
        if (user == null || user.rememberToken == null || !user.rememberToken.equals(remember)) {
            return reply(2, EXPIRED, null);
        }
        switch (path) {
            case "user/update-token":
                user.deviceId = f.get("device_id");
                user.deviceToken = f.get("device_token");
                return reply(1, "Token updated", null);
            case "user/logout":
                user.rememberToken = null;
                return reply(1, "Logged out", null);
            case "states":
                return reply(1, "States", data.get("states").deepCopy());
            case "package-detail":
                JsonArray list = new JsonArray();
                list.add(data.get("app").deepCopy());
                return reply(1, "Package detail", list);
            case "qa-data":
                return reply(1, "Question bank", qaData(user, 0, true));
            case "sync":
                return sync(user, f);
            default: // video/download-duration
                int videoId = intOf(f.get("video_id"));
                long seconds = longOf(f.get("duration"));
                if (videoId < 0 || seconds < 0) return reply(0, "Invalid video_id or duration", null);
                // The duration is only stored per user and video for downloadDurationOf to read
                // back; nothing else here uses it, and a later call for the same pair overwrites
                // it.
                durations.put(user.userId + ":" + videoId, seconds);
                return reply(1, "Duration saved", null);
        }
    }

    // ---- calls ----

    private JsonObject token(Map<String, String> f) {
        if (isEmpty(f.get("username")) || isEmpty(f.get("password"))) {
            return reply(0, "Username and password are required", null);
        }
        // No credentials are checked here: any non-empty username and password gets a fresh token,
        // and issued tokens stay valid until the server stops, since jwts is only ever added to.
        String jwt = randomToken();
        jwts.add(jwt);
        return reply(1, "Token issued", new JsonPrimitive(jwt));
    }

    private JsonObject signup(Map<String, String> f) {
        String email = f.getOrDefault("email", "").trim();
        if (email.isEmpty() || isEmpty(f.get("password"))) {
            return reply(0, "Email and password are required", null);
        }
        if (userByEmail(email) != null) return reply(0, "This email is already registered", null);
        User u = newUser(f, email);
        u.rememberToken = randomToken();
        return reply(1, "Signed up", userJson(u));
    }

    private JsonObject socialSignup(Map<String, String> f) {
        String email = f.getOrDefault("email", "").trim();
        if (email.isEmpty()) return reply(0, "Email is required", null);
        User u = userByEmail(email);
        boolean isNew = u == null;
        if (isNew) u = newUser(f, email); // no password: this account signs in socially only
        u.rememberToken = randomToken();
        return reply(1, isNew ? "Signed up" : "Logged in", userJson(u));
    }

    private JsonObject login(Map<String, String> f) {
        User u = userByEmail(f.getOrDefault("email", ""));
        if (u == null || u.password == null || !u.password.equals(f.get("password"))) {
            return reply(0, "Invalid email or password", null);
        }
        u.rememberToken = randomToken(); // one current session per user
        return reply(1, "Logged in", userJson(u));
    }

    private JsonObject forgotPassword(Map<String, String> f) {
        User u = userByEmail(f.getOrDefault("email", ""));
        if (u == null) return reply(0, "No account for this email", null);
        // Nothing is mailed here: the address is only appended to resetMails for resetMailsSent to
        // read back, although the reply says a link was sent.
        resetMails.add(u.email);
        return reply(1, "A reset link has been sent to " + u.email, null);
    }

    private JsonObject settings() {
        int maxDownloads = data.getAsJsonObject("settings").get("max_video_download_count").getAsInt();
        return reply(1, "Settings", obj("max_video_download_count", maxDownloads,
                "current_app_version", currentVersion, "min_app_version", minVersion));
    }

    /** Billing stand-in: the app sends no remember token here, so the user only has to exist. */
    private JsonObject payment(Map<String, String> f) {
        User u = users.get(intOf(f.get("user_id")));
        if (u == null) return reply(2, EXPIRED, null);
        // No billing check happens here; the outcome is just the acceptPayments flag, false until
        // a test calls acceptPayments(true), and success sets type 1 and user_expire 0.
        if (!acceptPayments) return reply(0, "Payment could not be verified", null);
        u.type = 1;
        u.userExpire = 0;
        return reply(1, "Payment successful", null);
    }

    private JsonObject sync(User user, Map<String, String> f) {
        String raw = f.getOrDefault("sync_data", "").trim();
        String lastRaw = f.getOrDefault("last_sync_time", "").trim();
        long lastSync;
        List<int[]> items = new ArrayList<>(); // {question_id, answer_id (0 = none), is_bookmarked}
        try {
            lastSync = lastRaw.isEmpty() ? 0 : Long.parseLong(lastRaw);
            JsonArray array = raw.isEmpty() ? new JsonArray() : JsonParser.parseString(raw).getAsJsonArray();
            for (JsonElement e : array) {
                JsonObject item = e.getAsJsonObject();
                items.add(new int[]{item.get("question_id").getAsInt(),
                        item.has("answer_id") ? item.get("answer_id").getAsInt() : 0,
                        item.has("is_bookmarked") ? item.get("is_bookmarked").getAsInt() : 0});
            }
        } catch (RuntimeException e) {
            return reply(0, "Invalid sync_data or last_sync_time", null);
        }
        for (int[] item : items) {
            if (item[1] > 0) answers.computeIfAbsent(user.userId, k -> new HashMap<>()).put(item[0], item[1]);
            bookmarks.computeIfAbsent(user.userId, k -> new HashMap<>()).put(item[0], item[2] == 1 ? 1 : 0);
        }
        return reply(1, "Synced", qaData(user, lastSync, false));
    }

    // ---- replies ----

    /**
     * masterData holds questions changed at or after since, their times as epoch seconds (the app
     * reads them back as numbers); userAnswers only when withAnswers.
     */
    private JsonObject qaData(User user, long since, boolean withAnswers) {
        Map<Integer, Integer> marks = bookmarks.getOrDefault(user.userId, Map.of());
        JsonArray master = new JsonArray();
        for (Question q : questions.values()) {
            if (epoch(q.updatedAt) < since) continue;
            JsonArray answerList = new JsonArray();
            for (Answer a : q.answers) {
                answerList.add(obj("answer_id", a.answerId, "image_id", a.imageId, "image_url", a.imageUrl,
                        "answer", a.answer, "is_correct", a.isCorrect,
                        "created_at", epoch(q.createdAt), "updated_at", epoch(q.updatedAt)));
            }
            master.add(obj("question_id", q.questionId, "image_id", q.imageId, "image_url", q.imageUrl,
                    "category_id", q.categoryId, "category_name", categoryName(q.categoryId),
                    "question", q.question, "explanation", q.explanation, "reference", q.reference,
                    "reference_url", q.referenceUrl, "created_at", String.valueOf(epoch(q.createdAt)),
                    "updated_at", String.valueOf(epoch(q.updatedAt)),
                    "answers", answerList, "question_type", 1, "is_synchronize", 1,
                    "is_bookmarked", marks.getOrDefault(q.questionId, 0), "is_lock", isLocked(user, q.categoryId)));
        }
        JsonArray dashboard = new JsonArray();
        for (Category c : categories.values()) {
            dashboard.add(obj("category_id", c.categoryId, "category_name", c.categoryName,
                    "is_lock", isLocked(user, c.categoryId)));
        }
        JsonArray stored = new JsonArray();
        if (withAnswers) {
            answers.getOrDefault(user.userId, Map.of()).forEach((questionId, answerId) -> {
                Question q = questions.get(questionId);
                Answer a = q == null ? null
                        : q.answers.stream().filter(x -> x.answerId == answerId).findFirst().orElse(null);
                if (a == null) return; // question deleted, or an answer it no longer has
                stored.add(obj("question_id", q.questionId, "answer_id", a.answerId,
                        "question_image_id", q.imageId, "question_image_url", q.imageUrl,
                        "category_id", q.categoryId, "category_name", categoryName(q.categoryId),
                        "answer", a.answer, "is_correct", a.isCorrect));
            });
        }
        List<String> deleted = new ArrayList<>();
        if (!withAnswers) {
            deletedAt.forEach((id, at) -> { if (at >= since) deleted.add(String.valueOf(id)); });
        }
        return obj("masterData", master, "mcqDashboard", dashboard, "userAnswers", stored,
                "deletedIds", String.join(",", deleted));
    }

    private JsonObject userJson(User u) {
        return obj("user_id", u.userId, "app_id", u.appId, "name", u.name, "email", u.email,
                "type", u.type, "user_expire", u.userExpire, "remember_token", u.rememberToken);
    }

    private static JsonObject reply(int status, String message, JsonElement data) {
        JsonObject o = obj("status", status, "message", message);
        if (data != null) o.add("data", data);
        return o;
    }

    /** A JSON object from key, value pairs; values are numbers, strings (null becomes "") or JSON. */
    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof JsonElement) o.add(key, (JsonElement) value);
            else if (value instanceof Number) o.addProperty(key, (Number) value);
            else o.addProperty(key, value == null ? "" : (String) value);
        }
        return o;
    }

    // ---- helpers ----

    /** A free category is never locked; a locked_for_free one is locked unless the user is paid and not expired. */
    private int isLocked(User u, int categoryId) {
        Category c = categories.get(categoryId);
        boolean paid = u.type == 1 && u.userExpire != 1;
        return c != null && c.lockedForFree && !paid ? 1 : 0;
    }

    private String categoryName(int categoryId) {
        Category c = categories.get(categoryId);
        return c == null ? "" : c.categoryName;
    }

    /** A free user (type 0) from the signup form's fields. */
    private User newUser(Map<String, String> f, String email) {
        User u = new User();
        u.name = f.get("name");
        u.email = email;
        u.phone = f.get("phone");
        u.password = f.get("password");
        u.socialId = f.get("social_id");
        addUser(u);
        return u;
    }

    private void addUser(User u) {
        u.userId = nextUserId++;
        u.appId = data.get("app_id").getAsInt();
        users.put(u.userId, u);
    }

    private User userByEmail(String email) {
        String wanted = email == null ? "" : email.trim();
        return users.values().stream().filter(u -> u.email.equalsIgnoreCase(wanted)).findFirst().orElse(null);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** The number in a form field, or -1 when it is missing or no number. */
    private static long longOf(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static int intOf(String s) {
        long v = longOf(s);
        return v > Integer.MAX_VALUE ? -1 : (int) v;
    }

    private static boolean isEmpty(String s) { return s == null || s.trim().isEmpty(); }

    private static String randomToken() { return UUID.randomUUID().toString().replace("-", ""); }

    private static long epoch(String utcTime) {
        return LocalDateTime.parse(utcTime, TIME).toEpochSecond(ZoneOffset.UTC);
    }

    private static long now() { return System.currentTimeMillis() / 1000; }
}
