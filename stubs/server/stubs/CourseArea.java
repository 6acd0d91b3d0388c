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
 * The course calls: a course's overview for the signed-in tutor (its owner) or student, and course lists.
 * Courses are the records of "courses"; their content of "courseContents", live classes of "liveSessions",
 * faculty of "faculties" (by courseIds), likes of "courseLikes" and students' purchases of "purchases". A tutor
 * sees his own courses, and previews another institute's resellable ones until he adds them ("courseLibrary").
 * A course that ships a kit to its buyers carries its "physicalShipment".
 */
class CourseArea implements StubServer.Area {

    private static final Pattern OVERVIEW = Pattern.compile("GET /v2/course/(\\d+)/overview");
    private static final int TUTOR = 3;

    @Override
    public boolean handle(StubServer server, HttpExchange exchange, String call, Map<String, String> query) throws IOException {
        Matcher m = OVERVIEW.matcher(call);
        if (m.matches()) {
            overview(server, exchange, Integer.parseInt(m.group(1)));
            return true;
        }
        if (call.equals("GET /v2/course/list")) {
            list(server, exchange, query);
            return true;
        }
        return false;
    }

    private void overview(StubServer server, HttpExchange exchange, int courseId) throws IOException {
        JsonObject user = server.user(exchange);
        if (user == null) return;
        JsonObject course = server.find("courses", courseId);
        boolean tutor = user.get("type").getAsInt() == TUTOR;
        if (course == null || (!tutor && course.get("published").getAsInt() == 0)) {
            StubServer.message(exchange, 404, "Course not found");
            return;
        }
        boolean own = course.get("ownerId").getAsInt() == user.get("id").getAsInt();
        boolean reselling = record(server, "courseLibrary", "userId", user.get("id").getAsInt(), courseId) != null;
        if (tutor && !own && !course.has("resellable")) {
            StubServer.message(exchange, 406, "This course belongs to another institute");
            return;
        }
        JsonObject owner = server.find("users", course.get("ownerId").getAsInt());
        JsonObject purchase = tutor ? null : record(server, "purchases", "studentId", user.get("id").getAsInt(), courseId);
        JsonObject out = new JsonObject();

        JsonObject meta = new JsonObject();
        meta.addProperty("id", courseId);
        meta.addProperty("isFeatured", course.get("featured").getAsInt());
        meta.addProperty("price", course.get("price").getAsDouble());
        meta.addProperty("isPurchased", purchase != null ? 1 : 0);
        meta.addProperty("isLiked", record(server, "courseLikes", "userId", user.get("id").getAsInt(), courseId) != null ? 1 : 0);
        meta.addProperty("isOwn", own ? 1 : 0);
        meta.addProperty("isReselling", reselling ? 1 : 0);
        meta.addProperty("canEditPermissions", own ? 1 : 0);
        meta.addProperty("isPublished", course.get("published").getAsInt());
        meta.addProperty("isResellerUpdated", 1);
        meta.addProperty("showSignUp", user.get("signedUp").getAsInt() == 1 ? 0 : 1);
        out.add("metadata", meta);
        if (course.has("socialLinks")) {
            meta.addProperty("toShowShareObjects", 1);
            out.add("socialLinks", course.get("socialLinks"));
        }
        if (course.has("physicalShipment")) {
            out.add("physicalShipment", course.get("physicalShipment"));
            meta.addProperty("isPhysicalDeliveryEnabled", 1);
        }

        JsonObject details = new JsonObject();
        for (String key : new String[]{"name", "description", "duration", "shareUrl", "tncUrl"}) details.add(key, course.get(key));
        out.add("details", details);

        JsonObject createdBy = new JsonObject();
        createdBy.add("name", owner.get("name"));
        createdBy.add("institute", server.db.getAsJsonObject("org").get("name"));
        createdBy.add("phoneNumber", owner.get("mobile"));
        if (course.has("sharedPermissions")) createdBy.add("sharedPermissions", course.get("sharedPermissions"));
        out.add("createdBy", createdBy);
        if (!tutor) out.add("chatUser", chatUser(owner));

        JsonArray faculty = new JsonArray();
        for (JsonElement e : server.db.getAsJsonArray("faculties")) {
            JsonObject f = e.getAsJsonObject();
            if (f.has("courseIds") && f.getAsJsonArray("courseIds").contains(course.get("id"))) faculty.add(f);
        }
        JsonObject coownerMeta = new JsonObject();
        coownerMeta.addProperty("header", "Faculty (" + faculty.size() + ")");
        out.add("coownerMeta", coownerMeta);
        out.add("coownerList", faculty);
        out.add("categories", course.get("categories"));

        int[] counts = new int[5];
        JsonArray free = new JsonArray();
        for (JsonElement e : server.db.getAsJsonArray("courseContents")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("courseId").getAsInt() != courseId) continue;
            counts[c.get("contentType").getAsInt()]++;
            if (c.get("isFree").getAsInt() == 1) free.add(c);
        }
        JsonObject resources = new JsonObject();
        resources.addProperty("videos", counts[1]);
        resources.addProperty("files", counts[2]);
        resources.addProperty("tests", counts[3]);
        out.add("resources", resources);
        out.add("freeContent", free);

        JsonArray lives = new JsonArray();
        for (JsonElement e : server.db.getAsJsonArray("liveSessions")) {
            JsonObject live = e.getAsJsonObject();
            if (live.has("courseId") && live.get("courseId").getAsInt() == courseId
                    && LocalDateTime.parse(live.get("startTime").getAsString()).isAfter(LocalDateTime.now())) lives.add(live);
        }
        JsonObject upcoming = new JsonObject();
        upcoming.addProperty("text", "Upcoming live classes");
        upcoming.addProperty("subText", lives.size() + " scheduled");
        upcoming.add("upcomingLiveClasses", lives);
        upcoming.addProperty("isViewAllEnabled", lives.size() > 1 ? 1 : 0);
        out.add("upcomingLiveClasses", upcoming);
        JsonArray classes = CourseLiveArea.liveCards(out, lives, tutor || purchase != null, tutor);
        if (classes.size() > 0) out.add("goLiveCard", goLiveCard(classes, tutor || purchase != null, tutor));

        JsonObject likes = new JsonObject();
        likes.addProperty("icon", "like");
        likes.addProperty("value", String.valueOf(count(server, "courseLikes", courseId)));
        out.add("likes", likes);
        for (JsonElement e : server.db.getAsJsonArray("courseVideoRules")) {
            JsonObject rules = e.getAsJsonObject();
            if (rules.get("courseId").getAsInt() != courseId) continue;
            for (String key : new String[]{"videoRestrictionModel", "samplingData", "videoDisclaimerModel"}) if (rules.has(key)) out.add(key, rules.get(key));
        }

        double price = course.get("price").getAsDouble();
        if (purchase != null) {
            JsonObject summary = new JsonObject();
            summary.add("amount", purchase.get("amount"));
            summary.add("receiptDate", purchase.get("date"));
            summary.addProperty("receiptUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/v2/course/receipt/" + courseId + "-" + user.get("id").getAsInt() + ".txt");
            out.add("paymentSummary", summary);
        } else if (price > 0) {
            double discount = course.get("discount").getAsDouble();
            double handling = course.get("handlingCharges").getAsDouble();
            JsonObject priceDetails = new JsonObject();
            priceDetails.addProperty("coursePrice", price);
            priceDetails.addProperty("discount", discount);
            priceDetails.addProperty("handlingCharges", handling);
            long total = Math.round((price - discount + handling) * 100);
            priceDetails.addProperty("totalAmount", total);
            priceDetails.addProperty("totalPayableAmount", total);
            priceDetails.addProperty("isPreview", tutor && (own || reselling) ? 0 : 1);
            out.add("priceDetails", priceDetails);
        }

        JsonArray cards = new JsonArray();
        JsonObject card = new JsonObject();
        card.addProperty("heading", "More courses by " + owner.get("name").getAsString());
        card.addProperty("url", "v2/course/list?ownerId=" + owner.get("id").getAsInt() + "&exclude=" + courseId);
        cards.add(card);
        out.add("cardData", cards);

        JsonObject data = new JsonObject();
        data.add("course", out);
        StubServer.send(exchange, 200, StubServer.wrap(data));
    }

    /** The courses of an owner (only the published ones for a student), less the excluded one. */
    private void list(StubServer server, HttpExchange exchange, Map<String, String> query) throws IOException {
        JsonObject user = server.user(exchange);
        if (user == null) return;
        boolean tutor = user.get("type").getAsInt() == TUTOR;
        JsonArray courses = new JsonArray();
        for (JsonElement e : server.db.getAsJsonArray("courses")) {
            JsonObject c = e.getAsJsonObject();
            if (query.containsKey("ownerId") && !c.get("ownerId").getAsString().equals(query.get("ownerId"))) continue;
            if (c.get("id").getAsString().equals(query.get("exclude")) || (!tutor && c.get("published").getAsInt() == 0)) continue;
            JsonObject item = new JsonObject();
            for (String key : new String[]{"id", "name", "price"}) item.add(key, c.get(key));
            courses.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("courses", courses);
        data.addProperty("totalCount", courses.size());
        StubServer.send(exchange, 200, StubServer.wrap(data));
    }

    private static JsonObject chatUser(JsonObject user) {
        JsonObject chatUser = new JsonObject();
        chatUser.add("id", user.get("id"));
        chatUser.add("name", user.get("name"));
        return chatUser;
    }

    static JsonObject record(StubServer server, String table, String userKey, int userId, int courseId) {
        for (JsonElement e : server.db.getAsJsonArray(table)) {
            JsonObject r = e.getAsJsonObject();
            if (r.get(userKey).getAsInt() == userId && r.get("courseId").getAsInt() == courseId) return r;
        }
        return null;
    }

    private static int count(StubServer server, String table, int courseId) {
        int n = 0;
        for (JsonElement e : server.db.getAsJsonArray(table)) {
            if (e.getAsJsonObject().get("courseId").getAsInt() == courseId) n++;
        }
        return n;
    }

    /** The card of the course's next live class: its join (or, for the tutor, go-live) link when the user may join. */
    private static JsonObject goLiveCard(JsonArray lives, boolean eligible, boolean tutor) {
        JsonObject next = lives.get(0).getAsJsonObject();
        for (JsonElement e : lives) {
            if (e.getAsJsonObject().get("startTime").getAsString().compareTo(next.get("startTime").getAsString()) < 0) next = e.getAsJsonObject();
        }
        JsonObject deeplink = new JsonObject();
        deeplink.addProperty("screen", "LIVE_CLASS");
        deeplink.addProperty("paramOne", next.get("id").getAsString());
        JsonObject cta = new JsonObject();
        cta.addProperty("text", tutor ? "Go live" : "Join now");
        cta.add("deeplink", deeplink);
        JsonObject card = new JsonObject();
        card.addProperty("text", "Next live class: " + next.get("title").getAsString());
        card.addProperty("isLiveClassEligible", eligible ? 1 : 0);
        card.add("cta1", cta);
        return card;
    }
}
