package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The batch overview's calls: a batch's details for its owner or faculty and for its students (timings, counts,
 * the first students, faculty, notices, attendance and the live card), archiving, and removing a live session.
 */
class BatchArea implements StubServer.Area {

    private static final Pattern OVERVIEW = Pattern.compile("GET /v2/(students/)?batches/([^/]+)/overview");
    private static final Pattern ARCHIVE = Pattern.compile("PUT /v2/batches/([^/]+)/archive");
    private static final Pattern LIVE_SESSION = Pattern.compile("DELETE /v2/live-sessions/(\\d+)");
    private static final DateTimeFormatter SCHEDULE = DateTimeFormatter.ofPattern("dd MMM yyyy, HH:mm").withZone(ZoneOffset.UTC);

    @Override
    public boolean handle(StubServer server, HttpExchange exchange, String call, Map<String, String> query) throws IOException {
        Matcher m;
        if ((m = OVERVIEW.matcher(call)).matches()) {
            overview(server, exchange, m.group(2), m.group(1) != null);
        } else if ((m = ARCHIVE.matcher(call)).matches()) {
            archive(server, exchange, m.group(1));
        } else if ((m = LIVE_SESSION.matcher(call)).matches()) {
            removeLiveSession(server, exchange, Integer.parseInt(m.group(1)), query.getOrDefault("isAgora", "0"));
        } else {
            return false;
        }
        return true;
    }

    private void overview(StubServer server, HttpExchange exchange, String key, boolean asStudent) throws IOException {
        JsonObject user = server.user(exchange);
        if (user == null) return;
        JsonObject batch = batch(server, key);
        if (batch == null) {
            StubServer.message(exchange, 404, "Batch not found");
            return;
        }
        int id = batch.get("id").getAsInt();
        boolean owner = batch.get("ownerId").getAsInt() == user.get("id").getAsInt();
        JsonObject faculty = owner ? null : member(server, "faculties", user, id);
        if (asStudent ? member(server, "students", user, id) == null : !owner && faculty == null) {
            StubServer.message(exchange, 403, asStudent ? "You are not a student of this batch" : "This batch is not yours");
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("batchId", id);
        data.add("batchCode", batch.get("code"));
        data.add("name", batch.get("name"));
        data.add("ownerId", batch.get("ownerId"));
        for (String field : new String[]{"createdDate", "subjects", "courseName"}) {
            if (batch.has(field)) data.add(field, batch.get(field));
        }
        data.addProperty("isArchive", batch.has("isArchive") ? batch.get("isArchive").getAsInt() : 0);
        data.add("timings", timings(server, id));

        List<JsonObject> students = records(server, "students", id);
        students.sort(Comparator.comparing(s -> s.get("joinedOn").getAsString()));
        JsonArray firstStudents = new JsonArray();
        for (JsonObject student : students.subList(0, Math.min(3, students.size()))) {
            JsonObject item = person(student);
            item.add("studentId", student.get("id"));
            firstStudents.add(item);
        }
        data.addProperty("currentStudentsCount", students.size());
        data.add("students", firstStudents);
        JsonArray faculties = new JsonArray();
        for (JsonObject record : records(server, "faculties", id)) faculties.add(person(record));
        data.add("faculties", faculties);
        attendance(server, id, data);

        List<JsonObject> notices = records(server, "notices", id);
        notices.sort(Comparator.comparing((JsonObject n) -> n.get("createdAt").getAsString()).reversed());
        JsonArray announcements = new JsonArray();
        notices.forEach(announcements::add);
        data.add("announcements", announcements);
        JsonObject liveCard = liveCard(server, id, asStudent, owner);
        if (liveCard != null) data.add("liveCard", liveCard);
        if (!asStudent) {
            data.addProperty("requestedStudentsCount", records(server, "joinRequests", id).size());
            data.addProperty("shareMessage", "Join my batch " + batch.get("name").getAsString() + " on "
                    + server.db.getAsJsonObject("org").get("name").getAsString() + " with the code " + batch.get("code").getAsString());
        }
        JsonObject body = StubServer.wrap(data);
        if (faculty != null) {
            JsonObject settings = new JsonObject();
            for (String permission : new String[]{"batchEditPermission", "studentManagementPermission", "attendancePermission"}) {
                settings.addProperty(permission, faculty.has(permission) ? faculty.get(permission).getAsInt() : 0);
            }
            body.add("coownerSettings", settings);
        }
        StubServer.send(exchange, 200, body);
    }

    private void archive(StubServer server, HttpExchange exchange, String key) throws IOException {
        JsonObject user = server.user(exchange);
        if (user == null) return;
        JsonObject batch = batch(server, key);
        if (batch == null) {
            StubServer.message(exchange, 404, "Batch not found");
            return;
        }
        if (batch.get("ownerId").getAsInt() != user.get("id").getAsInt()) {
            StubServer.message(exchange, 403, "Only the batch owner can archive or unarchive it");
            return;
        }
        int archive = StubServer.body(exchange).get("isArchive").getAsInt();
        batch.addProperty("isArchive", archive);
        StubServer.message(exchange, 200, archive == 1 ? "Batch archived" : "Batch unarchived");
    }

    private void removeLiveSession(StubServer server, HttpExchange exchange, int sessionId, String isAgora) throws IOException {
        JsonObject user = server.user(exchange);
        if (user == null) return;
        JsonObject session = server.db.has("liveSessions") ? server.find("liveSessions", sessionId) : null;
        if (session == null || !String.valueOf(session.get("isAgora").getAsInt()).equals(isAgora)) {
            StubServer.message(exchange, 404, "No such live session");
            return;
        }
        if (server.find("batches", session.get("batchId").getAsInt()).get("ownerId").getAsInt() != user.get("id").getAsInt()) {
            StubServer.message(exchange, 403, "Only the batch owner can remove its live session");
            return;
        }
        server.db.getAsJsonArray("liveSessions").remove(session);
        StubServer.message(exchange, 200, "Live session removed");
    }

    /** The batch whose code, or id, is [key]. */
    private static JsonObject batch(StubServer server, String key) {
        for (JsonElement e : server.db.getAsJsonArray("batches")) {
            JsonObject batch = e.getAsJsonObject();
            if (batch.get("code").getAsString().equals(key) || batch.get("id").getAsString().equals(key)) return batch;
        }
        return null;
    }

    /** The records of the table (absent: none) whose batchIds or batchId hold the batch. */
    private static List<JsonObject> records(StubServer server, String table, int batchId) {
        List<JsonObject> result = new ArrayList<>();
        if (!server.db.has(table)) return result;
        for (JsonElement e : server.db.getAsJsonArray(table)) {
            JsonObject record = e.getAsJsonObject();
            boolean in = record.has("batchIds") ? record.getAsJsonArray("batchIds").contains(new com.google.gson.JsonPrimitive(batchId))
                    : record.has("batchId") && record.get("batchId").getAsInt() == batchId;
            if (in) result.add(record);
        }
        return result;
    }

    /** The record of the table (faculties or students) of the batch with the user's mobile number, or null. */
    private static JsonObject member(StubServer server, String table, JsonObject user, int batchId) {
        for (JsonObject record : records(server, table, batchId)) {
            String mobile = StubServer.string(record, "mobile");
            if (mobile != null && mobile.equals(StubServer.string(user, "mobile"))) return record;
        }
        return null;
    }

    private static JsonObject person(JsonObject record) {
        JsonObject person = new JsonObject();
        for (String field : new String[]{"id", "name", "mobile", "imageUrl"}) {
            if (record.has(field)) person.add(field, record.get(field));
        }
        return person;
    }

    /** The batch's weekly timings, by weekday and start time. */
    private static JsonArray timings(StubServer server, int batchId) {
        List<JsonObject> timings = records(server, "timings", batchId);
        timings.sort(Comparator.comparing((JsonObject t) -> DayOfWeek.valueOf(t.get("day").getAsString()))
                .thenComparing(t -> t.get("startTime").getAsString()));
        JsonArray result = new JsonArray();
        for (JsonObject timing : timings) {
            JsonObject item = timing.deepCopy();
            item.remove("batchId");
            result.add(item);
        }
        return result;
    }

    /** The present and absent counts of the batch's last day with attendance marked. */
    private static void attendance(StubServer server, int batchId, JsonObject data) {
        List<JsonObject> marks = records(server, "attendance", batchId);
        String last = marks.stream().map(a -> a.get("date").getAsString()).max(String::compareTo).orElse(null);
        if (last == null) return;
        int present = 0;
        int absent = 0;
        for (JsonObject mark : marks) {
            if (!mark.get("date").getAsString().equals(last)) continue;
            if (mark.get("present").getAsInt() == 1) present++;
            else absent++;
        }
        data.addProperty("presentStudents", present);
        data.addProperty("absentStudents", absent);
    }

    /** The card of the batch's next live session: its tutors may go live, edit or remove it; its students join. */
    private static JsonObject liveCard(StubServer server, int batchId, boolean asStudent, boolean owner) {
        JsonObject session = records(server, "liveSessions", batchId).stream()
                .min(Comparator.comparing(s -> s.get("startTime").getAsString())).orElse(null);
        if (session == null) return null;
        Instant start = Instant.parse(session.get("startTime").getAsString());
        JsonObject card = new JsonObject();
        card.add("liveSessionId", session.get("id"));
        card.add("isAgora", session.get("isAgora"));
        card.add("text", session.get("title"));
        card.addProperty("text2", "Scheduled for " + SCHEDULE.format(start) + " GMT");
        for (String permission : new String[]{"canEdit", "canDelete", "canStartnew"}) card.addProperty(permission, owner ? 1 : 0);
        card.addProperty("isLiveClassEligible", 1);
        JsonObject emblem = new JsonObject();
        emblem.addProperty("text", start.isAfter(Instant.now()) ? "Upcoming" : "Started");
        card.add("emblem", emblem);
        JsonObject deeplink = new JsonObject();
        deeplink.addProperty("screen", "AGORA_SCHEDULED");
        deeplink.addProperty("paramOne", String.valueOf(start.toEpochMilli()));
        JsonObject cta = new JsonObject();
        cta.addProperty("text", asStudent ? "JOIN NOW" : "GO LIVE");
        cta.add("deeplink", deeplink);
        card.add("cta", cta);
        return card;
    }
}
