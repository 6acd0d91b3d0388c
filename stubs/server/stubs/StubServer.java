package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's server, which can't be had here: a small HTTP server on 127.0.0.1 that keeps
 * its data in memory, loaded from stubs/seed.json, and answers the calls the app makes (one handler each)
 * by working on that data. Start it with the README's command; tests start it in-process.
 */
public class StubServer {

    private static final long TOKEN_LIFETIME = 60 * 60 * 1000L;
    private static final Random RANDOM = new SecureRandom();
    private static final Pattern BATCH_TIMINGS = Pattern.compile("/v2/batches/(\\d+)/timings");

    /** The calls of one area of the app, answered in a file of its own beside this one. */
    interface Area {
        /** Answers the call ("METHOD /path") and returns true when it is one of this area's, else false. */
        boolean handle(StubServer server, HttpExchange exchange, String call, Map<String, String> query) throws IOException;
    }

    /** The in-memory data: the seed file as loaded, changed by the calls. */
    public final JsonObject db;
    private final HttpServer http;
    private final List<Area> areas = new ArrayList<>();

    public StubServer(int port, JsonObject db) throws IOException {
        this.db = db;
        // one line per area
        areas.add(new LeaderboardArea());
        areas.add(new StudentHomeworkArea());
        areas.add(new ChatArea());
        areas.add(new ContactsArea());
        areas.add(new FreeResourcesArea());
        areas.add(new BatchArea());
        areas.add(new HomeworkArea());
        areas.add(new CourseArea());
        areas.add(new CourseLiveArea());
        areas.add(new CourseActionsArea());
        areas.add(new CouponArea());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::route);
        http.start();
    }

    /** Starts on the seed file, with the seed-*.json files beside it added in (their lists join the seed's lists). */
    public static StubServer start(int port, Path seed) throws IOException {
        JsonObject db = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        List<Path> parts = new ArrayList<>();
        try (var files = Files.newDirectoryStream(seed.toAbsolutePath().getParent(), "seed-*.json")) {
            files.forEach(parts::add);
        }
        // Parts are merged in sorted path order. A key that holds an array in the seed gets the
        // part's items appended, and any other key is replaced.
        parts.sort(null);
        for (Path part : parts) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(Files.readString(part)).getAsJsonObject().entrySet()) {
                if (db.has(e.getKey()) && db.get(e.getKey()).isJsonArray()) {
                    db.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
                } else {
                    db.add(e.getKey(), e.getValue());
                }
            }
        }
        return new StubServer(port, db);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "8099"));
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/seed.json");
        start(port, seed);
        System.out.println("Stub server on http://127.0.0.1:" + port + "/ with " + seed);
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        Matcher m;
        try {
            String call = exchange.getRequestMethod() + " " + path;
            if ((m = BATCH_TIMINGS.matcher(path)).matches() && "GET".equals(exchange.getRequestMethod())) {
                batchTimings(exchange, Integer.parseInt(m.group(1)), query);
            } else if (call.equals("POST /v2/otp/generate") || call.equals("POST /v2/otp/retry")) {
                generateOtp(exchange, body(exchange), call.endsWith("retry"));
            } else if (call.equals("POST /v2/users/verify")) {
                verifyOtp(exchange, body(exchange));
            } else if (call.equals("POST /v2/users/register")) {
                register(exchange, body(exchange));
            } else if (call.equals("POST /v2/users/token/refresh")) {
                refreshToken(exchange, body(exchange));
            } else if (call.equals("GET /v2/orgs/settings")) {
                orgSettings(exchange, query);
            } else if (call.equals("GET /v2/orgs/details")) {
                if (user(exchange) == null) return;
                JsonObject data = new JsonObject();
                data.add("organizationDetails", organizationDetails());
                send(exchange, 200, wrap(data));
            } else if (call.equals("GET /v2/payments/fee-settings")) {
                if (user(exchange) == null) return;
                JsonObject data = new JsonObject();
                data.add("tax", db.getAsJsonObject("org").get("tax"));
                send(exchange, 200, wrap(data));
            } else if (call.equals("PUT /v2/users/device-token")) {
                JsonObject user = user(exchange);
                if (user == null) return;
                user.add("deviceToken", body(exchange).get("deviceToken"));
                message(exchange, 200, "Device token saved");
            } else if (call.equals("GET /v2/users/blocked-packages")) {
                if (user(exchange) == null) return;
                JsonObject data = new JsonObject();
                data.add("blockedPackages", db.getAsJsonObject("org").get("blockedPackages"));
                data.add("cmsBlockedPackages", db.getAsJsonObject("org").get("cmsBlockedPackages"));
                send(exchange, 200, wrap(data));
            } else if (call.equals("POST /v2/payments/ezcredit/lead")) {
                createLead(exchange, body(exchange));
            } else if (!handledByArea(exchange, call, query)) {
                message(exchange, 404, "No such call: " + exchange.getRequestMethod() + " " + path);
            }
        } catch (RuntimeException e) {
            message(exchange, 500, String.valueOf(e.getMessage()));
        }
    }

    private boolean handledByArea(HttpExchange exchange, String call, Map<String, String> query) throws IOException {
        for (Area area : areas) {
            if (area.handle(this, exchange, call, query)) return true;
        }
        return false;
    }

    /** Class timings of one batch on one day (paged), the days with classes in the week from that day and the student counts. */
    private void batchTimings(HttpExchange exchange, int batchId, Map<String, String> query) throws IOException {
        JsonObject user = user(exchange);
        if (user == null) return;
        JsonObject batch = find("batches", batchId);
        if (batch == null) {
            message(exchange, 404, "Batch not found");
            return;
        }
        if (batch.get("ownerId").getAsInt() != user.get("id").getAsInt()) {
            message(exchange, 403, "This batch is not yours");
            return;
        }
        LocalDate date;
        try {
            date = query.containsKey("date") ? LocalDate.parse(query.get("date")) : LocalDate.now();
        } catch (DateTimeParseException e) {
            message(exchange, 400, "Bad date: " + query.get("date"));
            return;
        }
        int limit = Integer.parseInt(query.getOrDefault("limit", "50"));
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));

        List<JsonObject> day = classesOn(batch, date);
        JsonArray timings = new JsonArray();
        // Offset and limit are clamped to the day's list, so 3 classes with offset 2 and limit 50
        // give only the third class.
        for (JsonObject timing : day.subList(Math.min(offset, day.size()), Math.min(offset + limit, day.size()))) {
            JsonObject item = timing.deepCopy();
            item.remove("day");
            item.addProperty("date", date.toString());
            timings.add(item);
        }
        JsonArray selectedDates = new JsonArray();
        for (int i = 0; i < 7; i++) {
            if (!classesOn(batch, date.plusDays(i)).isEmpty()) selectedDates.add(date.plusDays(i).toString());
        }
        int inBatch = 0;
        int onDate = 0;
        for (JsonElement e : db.getAsJsonArray("students")) {
            JsonObject student = e.getAsJsonObject();
            if (!student.getAsJsonArray("batchIds").contains(batch.get("id"))) continue;
            inBatch++;
            // totalStudentCount counts only batch students who joined on or before the date, while
            // totalStudentInBatch counts all of them.
            if (!LocalDate.parse(student.get("joinedOn").getAsString()).isAfter(date)) onDate++;
        }
        JsonObject data = new JsonObject();
        data.add("selectedDates", selectedDates);
        data.add("timings", timings);
        data.addProperty("totalStudentCount", onDate);
        data.addProperty("totalStudentInBatch", inBatch);
        JsonObject body = new JsonObject();
        body.add("data", data);
        send(exchange, 200, body);
    }

    /** Makes a new OTP session for the contact and "sends" its OTP by printing it on this console. */
    private void generateOtp(HttpExchange exchange, JsonObject request, boolean retry) throws IOException {
        String contact = contact(request);
        if (contact == null) {
            message(exchange, 400, "Enter a mobile number or an email");
            return;
        }
        JsonArray sessions = db.getAsJsonArray("otpSessions");
        JsonObject session = new JsonObject();
        // Session ids are the list size plus one. The OTP is six digits with leading zeros, so 42
        // gives 000042.
        session.addProperty("sessionId", sessions.size() + 1);
        session.addProperty("contact", contact);
        session.addProperty("otp", String.format("%06d", RANDOM.nextInt(1_000_000)));
        sessions.add(session);
        String via = retry && request.has("retryVoice") && request.get("retryVoice").getAsBoolean() ? "voice call" : "message";
        System.out.println("OTP for " + contact + " by " + via + ": " + session.get("otp").getAsString()
                + " (session " + session.get("sessionId").getAsInt() + ")");
        JsonObject data = new JsonObject();
        data.add("sessionId", session.get("sessionId"));
        send(exchange, 200, wrap(data));
    }

    /**
     * Checks the OTP of the session for the contact. A signed-up user is signed in; a known user who has
     * not signed up gets their details to sign up with; an unknown contact gets 404.
     */
    private void verifyOtp(HttpExchange exchange, JsonObject request) throws IOException {
        String contact = contact(request);
        if (!otpMatches(request, contact)) {
            message(exchange, 400, "Invalid OTP, please try again");
            return;
        }
        JsonObject user = userByContact(contact);
        if (user == null) {
            message(exchange, 404, "No account for " + contact);
            return;
        }
        // A user who has not signed up gets their details without the OTP being consumed, so the
        // same session and OTP still pass otpMatches in register.
        if (user.get("signedUp").getAsInt() != 1) {
            JsonObject data = new JsonObject();
            data.add("user", userJson(user));
            send(exchange, 200, wrap(data));
            return;
        }
        consumeOtp(request);
        send(exchange, 200, wrap(signIn(user)));
    }

    /** Signs a new user up (or finishes the sign-up of a known one) once the OTP matches, and signs them in. */
    private void register(HttpExchange exchange, JsonObject request) throws IOException {
        JsonObject contactJson = request.has("contact") ? request.getAsJsonObject("contact") : new JsonObject();
        String contact = contact(contactJson);
        if (contact == null || !request.has("name") || request.get("name").isJsonNull() || request.get("name").getAsString().isBlank()) {
            message(exchange, 400, "Name and mobile number or email are needed");
            return;
        }
        if (!otpMatches(request, contact)) {
            message(exchange, 400, "Invalid OTP, please try again");
            return;
        }
        JsonObject user = userByContact(contact);
        if (user != null && user.get("signedUp").getAsInt() == 1) {
            message(exchange, 409, "This account already exists");
            return;
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", db.getAsJsonArray("users").size() + 1);
            user.addProperty("mobile", string(contactJson, "mobile"));
            user.addProperty("email", string(contactJson, "email"));
            user.addProperty("createdDate", LocalDate.now().toString());
            db.getAsJsonArray("users").add(user);
        }
        user.add("name", request.get("name"));
        user.add("type", request.get("type"));
        user.addProperty("signedUp", 1);
        consumeOtp(request);
        send(exchange, 200, wrap(signIn(user)));
    }

    /** A new access token for the user whose refresh token is given. */
    private void refreshToken(HttpExchange exchange, JsonObject request) throws IOException {
        String refreshToken = string(request, "refreshToken");
        for (JsonElement e : db.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (refreshToken != null && refreshToken.equals(string(user, "refreshToken"))) {
                user.addProperty("token", UUID.randomUUID().toString());
                user.addProperty("tokenExpiryTime", System.currentTimeMillis() + TOKEN_LIFETIME);
                JsonObject data = new JsonObject();
                data.add("token", user.get("token"));
                data.add("tokenExpiryTime", user.get("tokenExpiryTime"));
                send(exchange, 200, wrap(data));
                return;
            }
        }
        message(exchange, 401, "Session expired, please log in again");
    }

    private void orgSettings(HttpExchange exchange, Map<String, String> query) throws IOException {
        JsonObject org = db.getAsJsonObject("org");
        if (!org.get("id").getAsString().equals(query.get("orgId")) && !org.get("code").getAsString().equals(query.get("orgCode"))) {
            message(exchange, 404, "No such organisation");
            return;
        }
        JsonObject data = new JsonObject();
        data.add("isEmailRequired", org.get("isEmailRequired"));
        send(exchange, 200, wrap(data));
    }

    /** Billing stand-in: records the lead as unpaid; nothing here ever pays it. */
    private void createLead(HttpExchange exchange, JsonObject request) throws IOException {
        JsonObject user = user(exchange);
        if (user == null) return;
        JsonObject lead = new JsonObject();
        lead.addProperty("id", db.getAsJsonArray("leads").size() + 1);
        lead.add("userId", user.get("id"));
        lead.add("instalmentId", request.get("instalmentId"));
        lead.addProperty("status", "unpaid");
        db.getAsJsonArray("leads").add(lead);
        message(exchange, 200, "Lead created, payment pending");
    }

    /** New tokens for the user, and the session the app stores: user, organisation and the role's details. */
    private JsonObject signIn(JsonObject user) {
        user.addProperty("token", UUID.randomUUID().toString());
        user.addProperty("refreshToken", UUID.randomUUID().toString());
        user.addProperty("tokenExpiryTime", System.currentTimeMillis() + TOKEN_LIFETIME);
        JsonObject data = new JsonObject();
        data.add("token", user.get("token"));
        data.add("refreshToken", user.get("refreshToken"));
        data.add("tokenExpiryTime", user.get("tokenExpiryTime"));
        data.add("user", userJson(user));
        data.add("userCreatedDate", user.get("createdDate"));
        JsonObject settings = new JsonObject();
        settings.addProperty("sms", 1);
        settings.addProperty("emails", 1);
        settings.addProperty("notifications", 1);
        data.add("userSettings", settings);
        data.add("organizationDetails", organizationDetails());
        int type = user.get("type").getAsInt();
        if (type == 3) data.add("tutorId", user.get("id"));
        if (type == 1) data.add("studentId", user.get("id"));
        if (type == 2) data.add("parentId", user.get("id"));
        return data;
    }

    private JsonObject userJson(JsonObject user) {
        JsonObject json = new JsonObject();
        for (String key : new String[]{"id", "name", "email", "type", "signedUp"}) {
            if (user.has(key)) json.add(key, user.get(key));
        }
        if (string(user, "mobile") != null) json.addProperty("mobile", "91" + string(user, "mobile"));
        json.addProperty("exists", 1);
        return json;
    }

    /** The organisation's details, with its counts worked out from the data. */
    private JsonObject organizationDetails() {
        JsonObject org = db.getAsJsonObject("org");
        JsonObject details = new JsonObject();
        for (String key : new String[]{"isContentStoreFeature", "isStoreEnabled", "isGroupStudyEnabled", "youtubeKey",
                "isWatermarkActive", "isWebSocketEnabled", "facebookAppId", "uxCamEnabled", "restrictScreenCast", "isVoiceNoteEnabled"}) {
            details.add(key, org.get(key));
        }
        details.add("orgCreatedDate", org.get("createdDate"));
        details.addProperty("totalStudents", db.getAsJsonArray("students").size());
        int signedUp = 0;
        for (JsonElement e : db.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("signedUp").getAsInt() == 1) signedUp++;
        }
        details.addProperty("totalSignedUp", signedUp);
        return details;
    }

    /**
     * "+919876543210" for a mobile number with its country extension (which the number may already start
     * with), else the email in lower case; null without either.
     */
    private static String contact(JsonObject request) {
        String mobile = string(request, "mobile");
        String ext = string(request, "countryExt");
        if (mobile != null && !mobile.isBlank()) {
            // With mobile 9876543210 and ext 91, the length is 10, so the ext is prefixed, giving
            // +919876543210. With mobile 919876543210, the length is 12 and the number starts with
            // the ext, so it is kept as it is, also giving +919876543210.
            return "+" + (ext == null || (mobile.length() > 10 && mobile.startsWith(ext)) ? mobile : ext + mobile);
        }
        String email = string(request, "email");
        return email != null && !email.isBlank() ? email.toLowerCase() : null;
    }

    private JsonObject userByContact(String contact) {
        for (JsonElement e : db.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (contact.equals("+91" + string(user, "mobile")) || contact.equalsIgnoreCase(String.valueOf(string(user, "email")))) {
                return user;
            }
        }
        return null;
    }

    private boolean otpMatches(JsonObject request, String contact) {
        JsonObject session = otpSession(request);
        return session != null && !session.has("used") && session.get("contact").getAsString().equals(contact)
                && session.get("otp").getAsString().equals(string(request, "otp"));
    }

    private void consumeOtp(JsonObject request) {
        otpSession(request).addProperty("used", true);
    }

    private JsonObject otpSession(JsonObject request) {
        for (JsonElement e : db.getAsJsonArray("otpSessions")) {
            if (request.has("sessionId") && e.getAsJsonObject().get("sessionId").getAsLong() == request.get("sessionId").getAsLong()) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    static JsonObject body(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    static JsonObject wrap(JsonObject data) {
        JsonObject body = new JsonObject();
        body.add("data", data);
        return body;
    }

    /** The weekly timings of the batch that fall on the date, by start time; none before the batch starts. */
    private List<JsonObject> classesOn(JsonObject batch, LocalDate date) {
        List<JsonObject> result = new ArrayList<>();
        if (date.isBefore(LocalDate.parse(batch.get("startDate").getAsString()))) return result;
        for (JsonElement e : db.getAsJsonArray("timings")) {
            JsonObject timing = e.getAsJsonObject();
            if (timing.get("batchId").getAsInt() == batch.get("id").getAsInt()
                    && timing.get("day").getAsString().equals(date.getDayOfWeek().name())) {
                result.add(timing);
            }
        }
        result.sort(Comparator.comparing(t -> t.get("startTime").getAsString()));
        return result;
    }

    /** The user whose access token the request carries, or null after answering 401. */
    JsonObject user(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("x-access-token");
        for (JsonElement e : db.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (user.has("token") && user.get("token").getAsString().equals(token)) {
                // A known but expired token gets a body with isRefreshTokenError true, while an
                // unknown or missing token falls through to the plain 401 below.
                if (user.get("tokenExpiryTime").getAsLong() > System.currentTimeMillis()) return user;
                JsonObject body = new JsonObject();
                body.addProperty("message", "Session expired");
                body.addProperty("isRefreshTokenError", true);
                send(exchange, 401, body);
                return null;
            }
        }
        message(exchange, 401, "Please log in again");
        return null;
    }

    JsonObject find(String table, int id) {
        for (JsonElement e : db.getAsJsonArray(table)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw == null) return result;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                result.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    static void message(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        send(exchange, code, body);
    }

    static void send(HttpExchange exchange, int code, JsonElement body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", new Gson().toJson(body));
    }

    /** Answers with the text as the given content type. */
    static void send(HttpExchange exchange, int code, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
