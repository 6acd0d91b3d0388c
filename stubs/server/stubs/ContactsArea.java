package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server's calls that add phone contacts: as students or faculty of a batch, as faculty of a course, as
 * caretakers (from enquiries or payments) and as a student's parent. A contact joins the record of its list
 * with the same mobile number, or becomes a new record; one that is already there is a duplicate, and a number
 * that is not 10 digits once the country code 91 is off is invalid. Those are answered in data; the rest are added.
 */
class ContactsArea implements StubServer.Area {

    private static final Pattern BATCH = Pattern.compile("POST /v2/batches/(\\d+)/(students|faculty)/contacts");
    private static final Pattern COURSE = Pattern.compile("POST /v2/courses/(\\d+)/faculty/contacts");
    private static final Pattern PARENT = Pattern.compile("POST /v2/students/(\\d+)/parents");

    @Override
    public boolean handle(StubServer server, HttpExchange exchange, String call, Map<String, String> query) throws IOException {
        Matcher m;
        if ((m = BATCH.matcher(call)).matches()) {
            addToBatch(server, exchange, Integer.parseInt(m.group(1)), m.group(2).equals("students"));
        } else if ((m = COURSE.matcher(call)).matches()) {
            addCourseFaculty(server, exchange, Integer.parseInt(m.group(1)));
        } else if (call.equals("POST /v2/enquiries/caretakers/contacts") || call.equals("POST /v2/payments/caretakers/contacts")) {
            addCaretakers(server, exchange, call.contains("enquiries") ? "enquiry" : "payments");
        } else if ((m = PARENT.matcher(call)).matches()) {
            addParent(server, exchange, Integer.parseInt(m.group(1)));
        } else {
            return false;
        }
        return true;
    }

    private void addToBatch(StubServer server, HttpExchange exchange, int batchId, boolean students) throws IOException {
        JsonObject user = server.user(exchange);
        if (user == null) return;
        JsonObject batch = server.find("batches", batchId);
        if (batch == null) {
            StubServer.message(exchange, 404, "Batch not found");
            return;
        }
        if (batch.get("ownerId").getAsInt() != user.get("id").getAsInt()) {
            StubServer.message(exchange, 403, "This batch is not yours");
            return;
        }
        JsonObject body = StubServer.body(exchange);
        JsonArray contacts = body.has(students ? "studentContacts" : "tutorContacts")
                ? body.getAsJsonArray(students ? "studentContacts" : "tutorContacts") : new JsonArray();
        JsonArray added = new JsonArray();
        JsonArray duplicates = new JsonArray();
        JsonArray invalid = new JsonArray();
        join(server, students ? "students" : "faculties", "batchIds", batch.get("id"), contacts, added, duplicates, invalid);
        JsonObject errors = new JsonObject();
        errors.add(students ? "duplicateStudents" : "duplicateFaculty", duplicates);
        errors.add("invalidContacts", invalid);
        if (!students) errors.add("coownersDataAddedNow", added);
        answer(exchange, added.size() + (students ? " students" : " faculty") + " added to " + batch.get("name").getAsString(),
                duplicates.size() + invalid.size() > 0 ? errors : null);
    }

    private void addCourseFaculty(StubServer server, HttpExchange exchange, int courseId) throws IOException {
        if (server.user(exchange) == null) return;
        if (server.db.has("courses") && server.find("courses", courseId) == null) {
            StubServer.message(exchange, 404, "Course not found");
            return;
        }
        JsonObject body = StubServer.body(exchange);
        JsonArray invalid = new JsonArray();
        JsonArray added = new JsonArray();
        join(server, "faculties", "courseIds", new JsonPrimitive(courseId),
                body.has("tutorContacts") ? body.getAsJsonArray("tutorContacts") : new JsonArray(), added, new JsonArray(), invalid);
        JsonObject errors = new JsonObject();
        errors.add("invalidContactsList", invalid);
        answer(exchange, added.size() + " faculty added to the course", invalid.size() > 0 ? errors : null);
    }

    private void addCaretakers(StubServer server, HttpExchange exchange, String source) throws IOException {
        if (server.user(exchange) == null) return;
        JsonObject body = StubServer.body(exchange);
        JsonArray contacts = new JsonArray();
        for (JsonElement e : body.has("tutorContacts") ? body.getAsJsonArray("tutorContacts") : new JsonArray()) {
            JsonObject contact = e.getAsJsonObject().deepCopy();
            JsonObject phone = contact.has("contact") ? contact.getAsJsonObject("contact") : new JsonObject();
            contact.add("mobile", phone.get("mobile"));
            contacts.add(contact);
        }
        JsonArray added = new JsonArray();
        JsonArray duplicates = new JsonArray();
        JsonArray invalid = new JsonArray();
        join(server, "caretakers", "sources", new JsonPrimitive(source), contacts, added, duplicates, invalid);
        JsonObject errors = new JsonObject();
        errors.add("duplicateFaculty", duplicates);
        errors.add("invalidContacts", invalid);
        answer(exchange, added.size() + " caretakers added", duplicates.size() + invalid.size() > 0 ? errors : null);
    }

    private void addParent(StubServer server, HttpExchange exchange, int studentId) throws IOException {
        if (server.user(exchange) == null) return;
        if (server.find("students", studentId) == null) {
            StubServer.message(exchange, 404, "Student not found");
            return;
        }
        JsonArray contacts = new JsonArray();
        contacts.add(StubServer.body(exchange));
        JsonArray added = new JsonArray();
        JsonArray duplicates = new JsonArray();
        join(server, "parents", "studentIds", new JsonPrimitive(studentId), contacts, added, duplicates, new JsonArray());
        if (added.size() == 1) {
            StubServer.message(exchange, 200, "Parent added");
        } else {
            StubServer.message(exchange, 400, duplicates.size() > 0 ? "Already a parent of this student" : "Enter a valid mobile number");
        }
    }

    /**
     * Puts each contact ({name, mobile}) in the list's record with its mobile number under [idsKey]'s [id], making
     * the record when there is none; sorts the contacts into added ({id, name}), duplicates and invalid.
     */
    private static void join(StubServer server, String table, String idsKey, JsonElement id, JsonArray contacts,
                             JsonArray added, JsonArray duplicates, JsonArray invalid) {
        if (!server.db.has(table)) server.db.add(table, new JsonArray());
        JsonArray records = server.db.getAsJsonArray(table);
        for (JsonElement e : contacts) {
            JsonObject contact = e.getAsJsonObject();
            String mobile = national(StubServer.string(contact, "mobile"));
            if (mobile == null) {
                invalid.add(contact);
                continue;
            }
            JsonObject record = null;
            int lastId = 0;
            for (JsonElement r : records) {
                lastId = Math.max(lastId, r.getAsJsonObject().get("id").getAsInt());
                if (mobile.equals(StubServer.string(r.getAsJsonObject(), "mobile"))) record = r.getAsJsonObject();
            }
            if (record == null) {
                record = new JsonObject();
                record.addProperty("id", lastId + 1);
                record.add("name", contact.get("name"));
                record.addProperty("mobile", mobile);
                if (!table.equals("caretakers") && !table.equals("parents")) record.add("batchIds", new JsonArray());
                if (table.equals("students")) record.addProperty("joinedOn", LocalDate.now().toString());
                records.add(record);
            }
            if (!record.has(idsKey)) record.add(idsKey, new JsonArray());
            if (record.getAsJsonArray(idsKey).contains(id)) {
                duplicates.add(contact);
                continue;
            }
            record.getAsJsonArray(idsKey).add(id);
            JsonObject nameId = new JsonObject();
            nameId.add("id", record.get("id"));
            nameId.add("name", record.get("name"));
            added.add(nameId);
        }
    }

    /** The ten digits of the number without its country code 91, or null when they are not ten. */
    private static String national(String mobile) {
        if (mobile == null) return null;
        String digits = mobile.replaceAll("[^0-9]", "");
        if (digits.length() == 12 && digits.startsWith("91")) digits = digits.substring(2);
        return digits.length() == 10 ? digits : null;
    }

    private static void answer(HttpExchange exchange, String message, JsonObject errors) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        if (errors != null) body.add("data", errors);
        StubServer.send(exchange, 200, body);
    }
}
