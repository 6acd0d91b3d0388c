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
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's server, which can't be had here: a small HTTP server on 127.0.0.1 that keeps
 * its data in memory, loaded from stubs/seed.json, and answers the calls the app makes (one handler each)
 * by working on that data. Start it with the README's command; tests start it in-process.
 */
public class StubServer {

    private static final Pattern BATCH_TIMINGS = Pattern.compile("/v2/batches/(\\d+)/timings");

    /** The in-memory data: the seed file as loaded, changed by the calls. */
    public final JsonObject db;
    private final HttpServer http;

    public StubServer(int port, JsonObject db) throws IOException {
        this.db = db;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::route);
        http.start();
    }

    public static StubServer start(int port, Path seed) throws IOException {
        return new StubServer(port, JsonParser.parseString(Files.readString(seed)).getAsJsonObject());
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
            if ((m = BATCH_TIMINGS.matcher(path)).matches() && "GET".equals(exchange.getRequestMethod())) {
                batchTimings(exchange, Integer.parseInt(m.group(1)), query);
            } else {
                error(exchange, 404, "No such call: " + exchange.getRequestMethod() + " " + path);
            }
        } catch (RuntimeException e) {
            error(exchange, 500, String.valueOf(e.getMessage()));
        }
    }

    /** Class timings of one batch on one day (paged), the days with classes in the week from that day and the student counts. */
    private void batchTimings(HttpExchange exchange, int batchId, Map<String, String> query) throws IOException {
        JsonObject user = user(exchange);
        if (user == null) return;
        JsonObject batch = find("batches", batchId);
        if (batch == null) {
            error(exchange, 404, "Batch not found");
            return;
        }
        if (batch.get("ownerId").getAsInt() != user.get("id").getAsInt()) {
            error(exchange, 403, "This batch is not yours");
            return;
        }
        LocalDate date;
        try {
            date = query.containsKey("date") ? LocalDate.parse(query.get("date")) : LocalDate.now();
        } catch (DateTimeParseException e) {
            error(exchange, 400, "Bad date: " + query.get("date"));
            return;
        }
        int limit = Integer.parseInt(query.getOrDefault("limit", "50"));
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));

        List<JsonObject> day = classesOn(batch, date);
        JsonArray timings = new JsonArray();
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
    private JsonObject user(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("x-access-token");
        for (JsonElement e : db.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (user.has("token") && user.get("token").getAsString().equals(token)) return user;
        }
        error(exchange, 401, "Please log in again");
        return null;
    }

    private JsonObject find(String table, int id) {
        for (JsonElement e : db.getAsJsonArray(table)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static Map<String, String> query(String raw) {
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

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        send(exchange, code, body);
    }

    private static void send(HttpExchange exchange, int code, JsonElement body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
