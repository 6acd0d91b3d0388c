package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The course screen's actions: liking and unliking a course (records of "courseLikes") and the payment
 * receipt of a student's purchase (records of "purchases"), served as a text file.
 */
class CourseActionsArea implements StubServer.Area {

    private static final Pattern RECEIPT = Pattern.compile("GET /v2/course/receipt/(\\d+)-(\\d+)\\.txt");

    @Override
    public boolean handle(StubServer server, HttpExchange exchange, String call, Map<String, String> query) throws IOException {
        if (call.equals("PUT /v2/course/like")) {
            like(server, exchange);
            return true;
        }
        Matcher m = RECEIPT.matcher(call);
        if (m.matches()) {
            receipt(server, exchange, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
            return true;
        }
        return false;
    }

    private void like(StubServer server, HttpExchange exchange) throws IOException {
        JsonObject user = server.user(exchange);
        if (user == null) return;
        JsonObject body = StubServer.body(exchange);
        int courseId = body.get("courseId").getAsInt();
        int status = body.get("status").getAsInt();
        if (server.find("courses", courseId) == null) {
            StubServer.message(exchange, 404, "Course not found");
            return;
        }
        JsonArray likes = server.db.getAsJsonArray("courseLikes");
        JsonElement mine = null;
        for (JsonElement e : likes) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("userId").getAsInt() == user.get("id").getAsInt() && r.get("courseId").getAsInt() == courseId) mine = r;
        }
        if (status == 1 && mine == null) {
            JsonObject like = new JsonObject();
            like.add("userId", user.get("id"));
            like.addProperty("courseId", courseId);
            likes.add(like);
        } else if (status == 0 && mine != null) {
            likes.remove(mine);
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", status);
        JsonObject out = StubServer.wrap(data);
        out.addProperty("message", status == 1 ? "Course liked" : "Course unliked");
        StubServer.send(exchange, 200, out);
    }

    private void receipt(StubServer server, HttpExchange exchange, int courseId, int studentId) throws IOException {
        for (JsonElement e : server.db.getAsJsonArray("purchases")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("courseId").getAsInt() != courseId || p.get("studentId").getAsInt() != studentId) continue;
            JsonObject course = server.find("courses", courseId);
            JsonObject student = server.find("users", studentId);
            String text = "Payment receipt\nCourse: " + course.get("name").getAsString()
                    + "\nStudent: " + student.get("name").getAsString()
                    + "\nAmount: " + p.get("amount").getAsString() + "\nDate: " + p.get("date").getAsString() + "\n";
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
            return;
        }
        StubServer.message(exchange, 404, "Receipt not found");
    }
}
