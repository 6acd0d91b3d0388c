package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The homework calls of the server stand-in: a batch's students (by batch code, paged, searched), the
 * homework's create and update (each student it is for gets a not-submitted submission), the files that a
 * homework carries, a homework's students by submission status, and the bulk approve of submissions.
 */
class HomeworkArea implements StubServer.Area {

    private static final Pattern BATCH_STUDENTS = Pattern.compile("GET /v2/batches/code/([^/]+)/students");
    private static final Pattern HOMEWORK = Pattern.compile("PUT /v2/homeworks/(\\d+)");
    private static final Pattern HOMEWORK_STUDENTS = Pattern.compile("GET /v2/homeworks/(\\d+)/students");
    private static final Pattern APPROVE = Pattern.compile("POST /v2/homeworks/(\\d+)/approve");
    private static final String[] STATUSES = {"not_submitted", "submitted", "approved", "resubmit"};

    /** The uploaded files' bytes, by url. */
    final Map<String, byte[]> files = new HashMap<>();

    @Override
    public boolean handle(StubServer server, HttpExchange exchange, String call, Map<String, String> query) throws IOException {
        Matcher m;
        if ((m = BATCH_STUDENTS.matcher(call)).matches()) {
            batchStudents(server, exchange, m.group(1), query);
        } else if (call.equals("POST /v2/homeworks")) {
            save(server, exchange, null);
        } else if ((m = HOMEWORK.matcher(call)).matches()) {
            save(server, exchange, Integer.parseInt(m.group(1)));
        } else if ((m = HOMEWORK_STUDENTS.matcher(call)).matches()) {
            homeworkStudents(server, exchange, Integer.parseInt(m.group(1)), query);
        } else if ((m = APPROVE.matcher(call)).matches()) {
            approve(server, exchange, Integer.parseInt(m.group(1)));
        } else if (call.equals("POST /v2/files")) {
            upload(server, exchange, query);
        } else {
            return false;
        }
        return true;
    }

    private void batchStudents(StubServer server, HttpExchange exchange, String code, Map<String, String> query) throws IOException {
        JsonObject user = server.user(exchange);
        if (user == null) return;
        JsonObject batch = null;
        for (JsonElement e : server.db.getAsJsonArray("batches")) {
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) batch = e.getAsJsonObject();
        }
        if (batch == null || !owns(user, batch)) {
            StubServer.message(exchange, batch == null ? 404 : 403, batch == null ? "Batch not found" : "This batch is not yours");
            return;
        }
        boolean current = "current".equals(query.get("filter"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject student : students(server, batch.get("id").getAsInt())) {
            if (current && LocalDate.parse(student.get("joinedOn").getAsString()).isAfter(LocalDate.now())) continue;
            if (matches(student, query.get("search"))) found.add(studentJson(student));
        }
        sendPage(exchange, found, query);
    }

    /** Creates the homework (id null) or updates it, from the app's form. */
    private void save(StubServer server, HttpExchange exchange, Integer id) throws IOException {
        JsonObject user = server.user(exchange);
        if (user == null) return;
        JsonObject body = StubServer.body(exchange);
        JsonObject homework;
        if (id == null) {
            JsonObject batch = body.has("batchId") && !body.get("batchId").isJsonNull() ? server.find("batches", body.get("batchId").getAsInt()) : null;
            if (batch == null || !owns(user, batch)) {
                StubServer.message(exchange, batch == null ? 404 : 403, batch == null ? "Batch not found" : "This batch is not yours");
                return;
            }
            homework = new JsonObject();
            homework.addProperty("id", nextId(server.db.getAsJsonArray("homeworks"), 501));
            homework.add("batchId", batch.get("id"));
            homework.add("ownerId", user.get("id"));
            homework.addProperty("createdAt", LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString());
        } else {
            homework = server.find("homeworks", id);
            if (homework == null || !owns(user, homework)) {
                StubServer.message(exchange, homework == null ? 404 : 403, homework == null ? "Homework not found" : "This homework is not yours");
                return;
            }
        }
        String topic = StubServer.string(body, "topic");
        if (topic == null || topic.trim().length() < 2) {
            StubServer.message(exchange, 400, "The topic must have at least 2 characters");
            return;
        }
        long due = body.has("submissionDate") ? body.get("submissionDate").getAsLong() : -1;
        if (due <= 0) {
            StubServer.message(exchange, 400, "A due date is needed");
            return;
        }
        Set<Integer> ids = chosenStudents(server, homework.get("batchId").getAsInt(), body);
        if (ids.isEmpty()) {
            StubServer.message(exchange, 400, "Choose at least one student");
            return;
        }
        homework.addProperty("topic", topic.trim());
        homework.addProperty("notes", StubServer.string(body, "notes"));
        homework.addProperty("dueDate", LocalDateTime.ofInstant(Instant.ofEpochMilli(due), ZoneId.systemDefault())
                .truncatedTo(ChronoUnit.SECONDS).toString());
        JsonArray studentIds = new JsonArray();
        ids.forEach(studentIds::add);
        homework.add("studentIds", studentIds);
        homework.add("attachments", body.has("attachments") ? body.getAsJsonArray("attachments") : new JsonArray());
        for (String flag : new String[]{"sendSms", "notifyAfterDeadline", "lateSubmission"}) {
            homework.addProperty(flag, body.has(flag) && body.get(flag).getAsInt() == 1 ? 1 : 0);
        }
        if (id == null) server.db.getAsJsonArray("homeworks").add(homework);
        JsonArray submissions = server.db.getAsJsonArray("submissions");
        for (int studentId : ids) {
            if (submission(server, homework.get("id").getAsInt(), studentId) != null) continue;
            JsonObject submission = new JsonObject();
            submission.addProperty("id", nextId(submissions, 551));
            submission.add("homeworkId", homework.get("id"));
            submission.addProperty("studentId", studentId);
            submission.addProperty("status", 0);
            submission.add("text", null);
            submission.add("attachments", new JsonArray());
            submission.add("submittedAt", null);
            submission.add("remark", null);
            submissions.add(submission);
        }
        JsonObject answer = StubServer.wrap(homework);
        answer.addProperty("message", id == null ? "Homework created" : "Homework updated");
        StubServer.send(exchange, 200, answer);
    }

    /** The batch's students that the form chose: all but the unselected ones, or the selected ones. */
    private Set<Integer> chosenStudents(StubServer server, int batchId, JsonObject body) {
        boolean all = body.has("allSelected") && body.get("allSelected").getAsInt() == 1;
        Set<Integer> listed = ids(body, all ? "unselectedStudents" : "selectedStudents");
        Set<Integer> chosen = new LinkedHashSet<>();
        for (JsonObject student : students(server, batchId)) {
            int id = student.get("id").getAsInt();
            if (all != listed.contains(id)) chosen.add(id);
        }
        return chosen;
    }

    private void homeworkStudents(StubServer server, HttpExchange exchange, int hwId, Map<String, String> query) throws IOException {
        JsonObject homework = ownHomework(server, exchange, hwId);
        if (homework == null) return;
        String status = query.get("status");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : server.db.getAsJsonArray("submissions")) {
            JsonObject submission = e.getAsJsonObject();
            if (submission.get("homeworkId").getAsInt() != hwId) continue;
            if (status != null && !STATUSES[submission.get("status").getAsInt()].equals(status)) continue;
            JsonObject student = server.find("students", submission.get("studentId").getAsInt());
            if (student == null || !matches(student, query.get("search"))) continue;
            JsonObject item = studentJson(student);
            item.add("status", submission.get("status"));
            item.add("submittedAt", submission.get("submittedAt"));
            item.addProperty("attachments", submission.getAsJsonArray("attachments").size());
            found.add(item);
        }
        sendPage(exchange, found, query);
    }

    /** Approves the submitted answers chosen: all but the unselected ones, or the selected ones. */
    private void approve(StubServer server, HttpExchange exchange, int hwId) throws IOException {
        JsonObject homework = ownHomework(server, exchange, hwId);
        if (homework == null) return;
        JsonObject body = StubServer.body(exchange);
        boolean all = body.has("isAllSelected") && body.get("isAllSelected").getAsBoolean();
        Set<Integer> listed = ids(body, all ? "unselectedStudents" : "selectedStudents");
        int approved = 0;
        for (JsonElement e : server.db.getAsJsonArray("submissions")) {
            JsonObject submission = e.getAsJsonObject();
            if (submission.get("homeworkId").getAsInt() != hwId || submission.get("status").getAsInt() != 1) continue;
            if (all == listed.contains(submission.get("studentId").getAsInt())) continue;
            submission.addProperty("status", 2);
            approved++;
        }
        StubServer.message(exchange, 200, approved + " submissions approved");
    }

    /** Keeps the request's bytes as a file of the signed-in user and answers its url. */
    private void upload(StubServer server, HttpExchange exchange, Map<String, String> query) throws IOException {
        JsonObject user = server.user(exchange);
        if (user == null) return;
        String name = query.getOrDefault("name", "file").replaceAll("[^A-Za-z0-9._-]", "_");
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        JsonArray table = server.db.has("files") ? server.db.getAsJsonArray("files") : new JsonArray();
        server.db.add("files", table);
        JsonObject file = new JsonObject();
        int id = nextId(table, 1);
        String url = "files/" + id + "/" + name;
        file.addProperty("id", id);
        file.addProperty("url", url);
        file.addProperty("size", bytes.length);
        file.add("ownerId", user.get("id"));
        table.add(file);
        files.put(url, bytes);
        JsonObject data = new JsonObject();
        data.addProperty("url", url);
        StubServer.send(exchange, 200, StubServer.wrap(data));
    }

    private JsonObject ownHomework(StubServer server, HttpExchange exchange, int hwId) throws IOException {
        JsonObject user = server.user(exchange);
        if (user == null) return null;
        JsonObject homework = server.find("homeworks", hwId);
        if (homework == null || !owns(user, homework)) {
            StubServer.message(exchange, homework == null ? 404 : 403, homework == null ? "Homework not found" : "This homework is not yours");
            return null;
        }
        return homework;
    }

    private static void sendPage(HttpExchange exchange, List<JsonObject> found, Map<String, String> query) throws IOException {
        int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        JsonArray page = new JsonArray();
        found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size())).forEach(page::add);
        JsonObject data = new JsonObject();
        data.add("students", page);
        data.addProperty("totalCount", found.size());
        StubServer.send(exchange, 200, StubServer.wrap(data));
    }

    private static List<JsonObject> students(StubServer server, int batchId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : server.db.getAsJsonArray("students")) {
            JsonObject student = e.getAsJsonObject();
            for (JsonElement b : student.getAsJsonArray("batchIds")) {
                if (b.getAsInt() == batchId) result.add(student);
            }
        }
        return result;
    }

    private static JsonObject studentJson(JsonObject student) {
        JsonObject item = new JsonObject();
        item.add("id", student.get("id"));
        item.add("studentId", student.get("id"));
        item.add("name", student.get("name"));
        for (String key : new String[]{"mobile", "imageUrl"}) {
            if (student.has(key)) item.add(key, student.get(key));
        }
        return item;
    }

    private static boolean matches(JsonObject student, String search) {
        return search == null || search.isBlank()
                || student.get("name").getAsString().toLowerCase().contains(search.trim().toLowerCase());
    }

    private static JsonObject submission(StubServer server, int hwId, int studentId) {
        for (JsonElement e : server.db.getAsJsonArray("submissions")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("homeworkId").getAsInt() == hwId && s.get("studentId").getAsInt() == studentId) return s;
        }
        return null;
    }

    private static Set<Integer> ids(JsonObject body, String key) {
        Set<Integer> ids = new LinkedHashSet<>();
        if (body.has(key) && body.get(key).isJsonArray()) body.getAsJsonArray(key).forEach(e -> ids.add(e.getAsInt()));
        return ids;
    }

    private static boolean owns(JsonObject user, JsonObject record) {
        return record.get("ownerId").getAsInt() == user.get("id").getAsInt();
    }

    private static int nextId(JsonArray table, int first) {
        int next = first;
        for (JsonElement e : table) next = Math.max(next, e.getAsJsonObject().get("id").getAsInt() + 1);
        return next;
    }
}
