/*
 * Answers two leaderboard calls from the in-memory data. handle matches the call against the two
 * patterns and dispatches it. Each path first checks, through ownTest, that the signed-in user
 * owns the test. A predicate then picks attempts from testAttempts, and page builds the rows,
 * sorts them by falling score and then by name, gives tied scores the earlier row's rank, and
 * slices the rows by offset and limit.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The leaderboards of tests, worked out from the seeded attempts (`testAttempts`): a test's institute-wide
 * (optionally only the batches asked for) or one batch test's (`batchTests`), and a course test's
 * (`courseTests`), ranked by score with equal scores sharing a rank, and paged.
 */
class LeaderboardArea implements StubServer.Area {

    private static final Pattern TEST = Pattern.compile("GET /v2/tests/(\\d+)/leaderboard");
    private static final Pattern COURSE = Pattern.compile("GET /v2/courses/(\\d+)/contents/(\\d+)/leaderboard");

    @Override
    public boolean handle(StubServer server, HttpExchange exchange, String call, Map<String, String> query) throws IOException {
        Matcher m;
        if ((m = TEST.matcher(call)).matches()) {
            testLeaderboard(server, exchange, Integer.parseInt(m.group(1)), query);
        } else if ((m = COURSE.matcher(call)).matches()) {
            courseLeaderboard(server, exchange, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), query);
        } else {
            return false;
        }
        return true;
    }

    private void testLeaderboard(StubServer server, HttpExchange exchange, int testId, Map<String, String> query) throws IOException {
        JsonObject test = ownTest(server, exchange, testId);
        if (test == null) return;
        String batchTestId = query.get("batchTestId");
        Set<Integer> batchIds = new HashSet<>();
        if (query.get("batchIds") != null && !query.get("batchIds").isBlank()) {
            for (String id : query.get("batchIds").split(",")) batchIds.add(Integer.parseInt(id.trim()));
        }
        if (batchTestId != null && batchTest(server, testId, Integer.parseInt(batchTestId)) == null) {
            StubServer.message(exchange, 404, "No such batch test of this test");
            return;
        }
        JsonArray batches = new JsonArray();
        for (JsonElement e : server.db.getAsJsonArray("batchTests")) {
            JsonObject bt = e.getAsJsonObject();
            if (bt.get("testId").getAsInt() != testId) continue;
            JsonObject batch = server.find("batches", bt.get("batchId").getAsInt());
            JsonObject item = new JsonObject();
            item.add("id", batch.get("id"));
            item.add("name", batch.get("name"));
            batches.add(item);
        }
        JsonObject data = page(server, test, query, attempt -> {
            if (attempt.get("testId").getAsInt() != testId || !attempt.has("batchTestId")) return false;
            int id = attempt.get("batchTestId").getAsInt();
            if (batchTestId != null && id != Integer.parseInt(batchTestId)) return false;
            return batchIds.isEmpty() || batchIds.contains(batchTest(server, testId, id).get("batchId").getAsInt());
        });
        data.add("batches", batches);
        StubServer.send(exchange, 200, StubServer.wrap(data));
    }

    private void courseLeaderboard(StubServer server, HttpExchange exchange, int courseId, int contentId, Map<String, String> query) throws IOException {
        JsonObject content = server.find("courseTests", contentId);
        if (content == null || content.get("courseId").getAsInt() != courseId) {
            StubServer.message(exchange, 404, "No such test in this course");
            return;
        }
        JsonObject test = ownTest(server, exchange, content.get("testId").getAsInt());
        if (test == null) return;
        StubServer.send(exchange, 200, StubServer.wrap(page(server, test, query,
                attempt -> attempt.has("contentId") && attempt.get("contentId").getAsInt() == contentId)));
    }

    /** The test when the signed-in user owns it, else null after answering. */
    private JsonObject ownTest(StubServer server, HttpExchange exchange, int testId) throws IOException {
        JsonObject user = server.user(exchange);
        if (user == null) return null;
        JsonObject test = server.find("tests", testId);
        if (test == null) {
            StubServer.message(exchange, 404, "Test not found");
            return null;
        }
        if (test.get("ownerId").getAsInt() != user.get("id").getAsInt()) {
            StubServer.message(exchange, 403, "This test is not yours");
            return null;
        }
        return test;
    }

    private JsonObject batchTest(StubServer server, int testId, int id) {
        JsonObject bt = server.find("batchTests", id);
        return bt != null && bt.get("testId").getAsInt() == testId ? bt : null;
    }

    /** The ranked rows of the matching attempts, from the query's offset, at most its limit of them. */
    private JsonObject page(StubServer server, JsonObject test, Map<String, String> query, Predicate<JsonObject> matches) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : server.db.getAsJsonArray("testAttempts")) {
            JsonObject attempt = e.getAsJsonObject();
            if (!matches.test(attempt)) continue;
            JsonObject student = server.find("students", attempt.get("studentId").getAsInt());
            JsonObject row = new JsonObject();
            row.add("studentId", attempt.get("studentId"));
            row.add("name", student == null ? null : student.get("name"));
            row.add("score", attempt.get("score"));
            row.add("maxMarks", test.get("maxMarks"));
            rows.add(row);
        }
        rows.sort(Comparator.comparingDouble((JsonObject r) -> -r.get("score").getAsDouble())
                .thenComparing(r -> StubServer.string(r, "name"), Comparator.nullsLast(Comparator.naturalOrder())));
        // An equal score copies the previous row's rank, so scores 90, 80, 80, 70 get ranks 1, 2,
        // 2, 4.
        for (int i = 0; i < rows.size(); i++) {
            boolean tie = i > 0 && rows.get(i).get("score").getAsDouble() == rows.get(i - 1).get("score").getAsDouble();
            rows.get(i).addProperty("rank", tie ? rows.get(i - 1).get("rank").getAsInt() : i + 1);
        }
        int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        JsonArray leaderboard = new JsonArray();
        rows.subList(Math.min(offset, rows.size()), Math.min(offset + Math.max(limit, 0), rows.size())).forEach(leaderboard::add);
        JsonObject data = new JsonObject();
        data.add("testName", test.get("name"));
        data.addProperty("totalCount", rows.size());
        data.add("leaderboard", leaderboard);
        return data;
    }
}
