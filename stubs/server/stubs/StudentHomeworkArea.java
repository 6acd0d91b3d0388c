package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A student's submission of a homework (the lists homeworks and submissions): the detail, a change of its
 * status by the homework's owner (2 approved, 3 asked to resubmit, with a remark) and a reminder to the student.
 */
class StudentHomeworkArea implements StubServer.Area {

    private static final Pattern CALL = Pattern.compile("(GET|PUT|POST) /v2/homeworks/(\\d+)/students/(\\d+)(/status|/remind)?");

    @Override
    public boolean handle(StubServer server, HttpExchange exchange, String call, Map<String, String> query) throws IOException {
        Matcher m = CALL.matcher(call);
        if (!m.matches()) return false;
        String action = m.group(1) + (m.group(4) == null ? "" : m.group(4));
        if (!action.equals("GET") && !action.equals("PUT/status") && !action.equals("POST/remind")) return false;
        JsonObject user = server.user(exchange);
        if (user == null) return true;
        int homeworkId = Integer.parseInt(m.group(2));
        int studentId = Integer.parseInt(m.group(3));
        JsonObject homework = server.find("homeworks", homeworkId);
        if (homework == null) {
            StubServer.message(exchange, 404, "Homework not found");
            return true;
        }
        if (homework.get("ownerId").getAsInt() != user.get("id").getAsInt()) {
            StubServer.message(exchange, 403, "This homework is not yours");
            return true;
        }
        JsonObject submission = null;
        for (JsonElement e : server.db.getAsJsonArray("submissions")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("homeworkId").getAsInt() == homeworkId && s.get("studentId").getAsInt() == studentId) submission = s;
        }
        JsonObject student = server.find("students", studentId);
        if (submission == null || student == null) {
            StubServer.message(exchange, 404, "This student has no such homework");
            return true;
        }
        String name = student.get("name").getAsString();
        if (action.equals("GET")) {
            detail(exchange, homework, submission, name);
        } else if (action.equals("POST/remind")) {
            submission.addProperty("remindedAt", LocalDateTime.now().withNano(0).toString());
            StubServer.message(exchange, 200, "Reminder sent to " + name);
        } else {
            JsonObject body = StubServer.body(exchange);
            int status = body.has("status") ? body.get("status").getAsInt() : -1;
            if (status != 2 && status != 3) {
                StubServer.message(exchange, 400, "The status must be 2 (approved) or 3 (resubmit)");
            } else if (submission.get("status").getAsInt() == 0) {
                StubServer.message(exchange, 400, name + " has not submitted this homework");
            } else {
                submission.addProperty("status", status);
                submission.addProperty("remark", StubServer.string(body, "remark"));
                StubServer.message(exchange, 200, status == 2 ? "Approved" : "Asked " + name + " to resubmit");
            }
        }
        return true;
    }

    /** The submission with the homework's topic, the student's name and the attachments as URLs of the file store. */
    private void detail(HttpExchange exchange, JsonObject homework, JsonObject submission, String name) throws IOException {
        JsonObject data = new JsonObject();
        data.add("homeworkId", homework.get("id"));
        data.add("topic", homework.get("topic"));
        data.add("studentId", submission.get("studentId"));
        data.addProperty("studentName", name);
        for (String key : new String[]{"status", "submittedAt", "text", "remark"}) data.add(key, submission.get(key));
        JsonArray urls = new JsonArray();
        String store = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/upload/";
        for (JsonElement path : submission.getAsJsonArray("attachments")) urls.add(store + path.getAsString());
        data.add("attachments", urls);
        StubServer.send(exchange, 200, StubServer.wrap(data));
    }
}
