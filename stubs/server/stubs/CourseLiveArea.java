package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A course's live classes: its upcoming sessions of "liveSessions" (by courseId), page by page, the cards of
 * its live streams and Zoom classes in its overview, and the session a tutor starts or a student joins.
 */
class CourseLiveArea implements StubServer.Area {

    private static final Pattern UPCOMING = Pattern.compile("GET /v2/course/(\\d+)/live/upcoming");
    private static final Pattern FILE = Pattern.compile("GET /v2/content/files/(\\d+)\\.m3u8");
    private static final int TUTOR = 3;
    private static final DateTimeFormatter AT = DateTimeFormatter.ofPattern("d MMM yyyy, HH:mm", Locale.ENGLISH);

    @Override
    public boolean handle(StubServer server, HttpExchange exchange, String call, Map<String, String> query) throws IOException {
        Matcher m = UPCOMING.matcher(call);
        if (m.matches()) {
            upcoming(server, exchange, Integer.parseInt(m.group(1)), query);
            return true;
        }
        m = FILE.matcher(call);
        if (m.matches()) {
            playlist(server, exchange, Integer.parseInt(m.group(1)));
            return true;
        }
        if (call.equals("POST /v2/live/tutor/session") || call.equals("POST /v2/live/student/session")) {
            session(server, exchange, call.contains("tutor"));
            return true;
        }
        return false;
    }

    private void upcoming(StubServer server, HttpExchange exchange, int courseId, Map<String, String> query) throws IOException {
        if (server.user(exchange) == null) return;
        List<JsonObject> lives = new ArrayList<>();
        for (JsonElement e : server.db.getAsJsonArray("liveSessions")) {
            JsonObject live = e.getAsJsonObject();
            if (live.has("courseId") && live.get("courseId").getAsInt() == courseId
                    && LocalDateTime.parse(live.get("startTime").getAsString()).isAfter(LocalDateTime.now())) lives.add(live);
        }
        lives.sort(Comparator.comparing(l -> l.get("startTime").getAsString()));
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(lives.size(), offset + limit); i++) page.add(lives.get(i));
        JsonObject data = new JsonObject();
        data.add("list", page);
        StubServer.send(exchange, 200, StubServer.wrap(data));
    }

    private void session(StubServer server, HttpExchange exchange, boolean asTutor) throws IOException {
        JsonObject user = server.user(exchange);
        if (user == null) return;
        JsonObject live = server.find("liveSessions", StubServer.body(exchange).get("liveSessionId").getAsInt());
        if (live == null || !live.has("courseId")) {
            StubServer.message(exchange, 404, "Live class not found");
            return;
        }
        JsonObject course = server.find("courses", live.get("courseId").getAsInt());
        if (asTutor != (user.get("type").getAsInt() == TUTOR)
                || (asTutor && course.get("ownerId").getAsInt() != user.get("id").getAsInt())) {
            StubServer.message(exchange, 406, "You can't start this live class");
            return;
        }
        JsonObject owner = server.find("users", course.get("ownerId").getAsInt());
        JsonObject data = new JsonObject();
        data.add("uid", user.get("id"));
        data.addProperty("channelName", "course-" + course.get("id").getAsInt() + "-live-" + live.get("id").getAsInt());
        data.addProperty("appId", "stub-app");
        data.addProperty("agoraId", "rtc-" + live.get("id").getAsInt() + "-" + user.get("id").getAsInt());
        data.addProperty("chatId", "rtm-" + live.get("id").getAsInt() + "-" + user.get("id").getAsInt());
        data.add("title", live.get("title"));
        data.add("tutorName", owner.get("name"));
        data.addProperty("expectedDuration", 60);
        data.add("liveSessionId", live.get("id"));
        data.addProperty("entityType", "course");
        data.add("entityId", course.get("id"));
        StubServer.send(exchange, 200, StubServer.wrap(data));
    }

    /** A hosted video's playlist, for offline download: one segment per content. */
    private void playlist(StubServer server, HttpExchange exchange, int contentId) throws IOException {
        JsonObject content = server.find("courseContents", contentId);
        if (content == null) {
            StubServer.message(exchange, 404, "Content not found");
            return;
        }
        StubServer.send(exchange, 200, "application/vnd.apple.mpegurl",
                "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\n" + contentId + "-0.ts\n#EXT-X-ENDLIST\n");
    }

    /**
     * The cards of the course's next live stream and next Zoom class (sessions of "kind" stream or zoom), for a user
     * who may join them; returns the other sessions, the course's classes.
     */
    static JsonArray liveCards(JsonObject out, JsonArray lives, boolean eligible, boolean tutor) {
        List<JsonObject> sorted = new ArrayList<>();
        lives.forEach(e -> sorted.add(e.getAsJsonObject()));
        sorted.sort(Comparator.comparing(l -> l.get("startTime").getAsString()));
        JsonArray classes = new JsonArray();
        for (JsonObject live : sorted) {
            String kind = live.has("kind") ? live.get("kind").getAsString() : "";
            String key = kind.equals("stream") ? "liveCard" : kind.equals("zoom") ? "zoomLiveCard" : null;
            if (key == null) classes.add(live);
            else if (eligible && !out.has(key)) out.add(key, liveCard(live, kind.equals("zoom"), tutor));
        }
        return classes;
    }

    /** A stream's card turns its join button on at the start time (paramOne, in ms); a Zoom class's opens the meeting. */
    private static JsonObject liveCard(JsonObject live, boolean zoom, boolean tutor) {
        LocalDateTime start = LocalDateTime.parse(live.get("startTime").getAsString());
        JsonObject deeplink = new JsonObject();
        deeplink.addProperty("screen", zoom ? "ZOOM_CLASS" : "AGORA_SCHEDULED");
        if (zoom) deeplink.add("paramOne", live.get("zoomUrl"));
        else deeplink.addProperty("paramOne", String.valueOf(start.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
        deeplink.addProperty("paramTwo", live.get("id").getAsString());
        JsonObject cta = new JsonObject();
        cta.addProperty("text", zoom ? (tutor ? "Start on Zoom" : "Join on Zoom") : "Scheduled");
        cta.add("deeplink", deeplink);
        JsonObject card = new JsonObject();
        card.add("text", live.get("title"));
        card.addProperty("text2", (zoom ? "Zoom class, " : "Live stream, ") + AT.format(start));
        card.addProperty("isLiveClassEligible", 1);
        card.add("cta", cta);
        return card;
    }
}
