package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The course screen's actions: liking and unliking a course (records of "courseLikes"), the payment
 * receipt of a student's purchase (records of "purchases"), served as a text file, and its owner's tools:
 * publish, feature, shared permissions and delete; a tutor adds another institute's resellable course to
 * his own ("courseLibrary"); a course's batch tabs ("courseBatchTabs") and a batch's tab order
 * ("batchTabOrders"); the survey or deeplink a screen shows ("surveys") and the survey's page.
 */
class CourseActionsArea implements StubServer.Area {

    private static final Pattern RECEIPT = Pattern.compile("GET /v2/course/receipt/(\\d+)-(\\d+)\\.txt");
    private static final Pattern PERMISSIONS = Pattern.compile("PUT /v2/course/(\\d+)/permissions");
    private static final Pattern DELETE = Pattern.compile("DELETE /v2/course/(\\d+)");
    private static final Pattern BATCH_TABS = Pattern.compile("GET /v2/course/(\\d+)/batchTabs");
    private static final Pattern TAB_ORDER = Pattern.compile("GET /v2/batches/([^/]+)/tabOrder");
    private static final Pattern SURVEY_PAGE = Pattern.compile("GET /v2/survey/([^/]+)");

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
        if (call.equals("PUT /v2/course/status") || call.equals("PUT /v2/course/feature")) {
            JsonObject body = StubServer.body(exchange);
            JsonObject course = ownCourse(server, exchange, body.get("courseId").getAsInt());
            if (course == null) return true;
            int status = body.get("status").getAsInt();
            JsonObject out = new JsonObject();
            if (call.endsWith("status")) {
                course.addProperty("published", status);
                out.addProperty("message", status == 1 ? "Course published" : "Course unpublished");
                if (status == 1) {
                    JsonObject modal = new JsonObject();
                    modal.addProperty("isOpenModal", true);
                    out.add("publishUnpublishModel", modal);
                }
            } else {
                course.addProperty("featured", status);
                out.addProperty("message", status == 1 ? "Course marked as featured" : "Course removed from featured");
            }
            StubServer.send(exchange, 200, out);
            return true;
        }
        if ((m = PERMISSIONS.matcher(call)).matches()) {
            JsonObject course = ownCourse(server, exchange, Integer.parseInt(m.group(1)));
            if (course == null) return true;
            JsonObject body = StubServer.body(exchange);
            for (JsonElement e : course.getAsJsonArray("sharedPermissions")) {
                JsonObject permission = e.getAsJsonObject();
                if (body.has(permission.get("key").getAsString())) permission.add("status", body.get(permission.get("key").getAsString()));
            }
            StubServer.message(exchange, 200, "Permissions updated");
            return true;
        }
        if ((m = DELETE.matcher(call)).matches()) {
            JsonObject course = ownCourse(server, exchange, Integer.parseInt(m.group(1)));
            if (course == null) return true;
            server.db.getAsJsonArray("courses").remove(course);
            StubServer.message(exchange, 200, "Course deleted");
            return true;
        }
        if (call.equals("POST /v2/course/library")) {
            addToLibrary(server, exchange);
            return true;
        }
        if ((m = BATCH_TABS.matcher(call)).matches()) {
            if (server.user(exchange) == null) return true;
            StubServer.send(exchange, 200, StubServer.wrap(first(server, "courseBatchTabs", "courseId", m.group(1))));
            return true;
        }
        if ((m = TAB_ORDER.matcher(call)).matches()) {
            if (server.user(exchange) == null) return true;
            StubServer.send(exchange, 200, StubServer.wrap(first(server, "batchTabOrders", "batchCode", m.group(1))));
            return true;
        }
        if (call.equals("GET /v2/survey")) {
            if (server.user(exchange) == null) return true;
            JsonObject survey = null;
            for (JsonElement e : server.db.getAsJsonArray("surveys")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("screen").getAsString().equals(query.get("screen")) && r.get("screenParam").getAsString().equals(query.get("screenParam"))) survey = r;
            }
            StubServer.send(exchange, 200, StubServer.wrap(survey));
            return true;
        }
        if ((m = SURVEY_PAGE.matcher(call)).matches()) {
            JsonObject survey = first(server, "surveys", "surveyHash", m.group(1));
            if (survey == null) {
                StubServer.message(exchange, 404, "Survey not found");
                return true;
            }
            StubServer.send(exchange, 200, "text/html; charset=utf-8", "<html><body><h3>" + survey.get("question").getAsString() + "</h3></body></html>");
            return true;
        }
        return false;
    }

    /** The course of the given id when the signed-in tutor owns it; else null, after answering. */
    private static JsonObject ownCourse(StubServer server, HttpExchange exchange, int courseId) throws IOException {
        JsonObject user = server.user(exchange);
        if (user == null) return null;
        JsonObject course = server.find("courses", courseId);
        if (course == null) {
            StubServer.message(exchange, 404, "Course not found");
            return null;
        }
        if (course.get("ownerId").getAsInt() != user.get("id").getAsInt()) {
            StubServer.message(exchange, 403, "Only the course's owner can change it");
            return null;
        }
        return course;
    }

    private static JsonObject first(StubServer server, String table, String key, String value) {
        for (JsonElement e : server.db.getAsJsonArray(table)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private void addToLibrary(StubServer server, HttpExchange exchange) throws IOException {
        JsonObject user = server.user(exchange);
        if (user == null) return;
        JsonObject course = server.find("courses", StubServer.body(exchange).get("courseId").getAsInt());
        if (course == null || !course.has("resellable")) {
            StubServer.message(exchange, 406, "This course can't be added to your courses");
            return;
        }
        JsonObject record = new JsonObject();
        record.add("userId", user.get("id"));
        record.add("courseId", course.get("id"));
        server.db.getAsJsonArray("courseLibrary").add(record);
        StubServer.message(exchange, 200, "Course added to your courses");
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
        JsonObject mine = CourseArea.record(server, "courseLikes", "userId", user.get("id").getAsInt(), courseId);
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
        JsonObject p = CourseArea.record(server, "purchases", "studentId", studentId, courseId);
        if (p == null) {
            StubServer.message(exchange, 404, "Receipt not found");
            return;
        }
        JsonObject course = server.find("courses", courseId);
        JsonObject student = server.find("users", studentId);
        String text = "Payment receipt\nCourse: " + course.get("name").getAsString()
                + "\nStudent: " + student.get("name").getAsString()
                + "\nAmount: " + p.get("amount").getAsString() + "\nDate: " + p.get("date").getAsString() + "\n";
        StubServer.send(exchange, 200, "text/plain; charset=utf-8", text);
    }
}
