package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The chat calls of the server stand-in: the conversations of stubs/seed-chat.json, their participants (paged,
 * searched by name), creating a group, renaming it, and a participant's replies and removal by the group's admins.
 */
class ChatArea implements StubServer.Area {

    private static final Pattern PARTICIPANTS = Pattern.compile("GET /v2/chat/conversations/([^/]+)/participants");

    @Override
    public boolean handle(StubServer server, HttpExchange exchange, String call, Map<String, String> query) throws IOException {
        Matcher m = PARTICIPANTS.matcher(call);
        if (m.matches()) {
            participants(server, exchange, m.group(1), query);
        } else if (call.equals("POST /v2/chat/conversations")) {
            create(server, exchange, StubServer.body(exchange));
        } else if (call.equals("PUT /v2/chat/conversations") || call.equals("PUT /v2/chat/participants/reply")
                || call.equals("PUT /v2/chat/participants")) {
            change(server, exchange, call, StubServer.body(exchange));
        } else {
            return false;
        }
        return true;
    }

    /** A page of the participants whose name holds the search, in the group's order. */
    private void participants(StubServer server, HttpExchange exchange, String id, Map<String, String> query) throws IOException {
        JsonObject conversation = conversation(server, exchange, id, false);
        if (conversation == null) return;
        String search = query.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
        int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        JsonArray page = new JsonArray();
        int matched = 0;
        for (JsonElement e : conversation.getAsJsonArray("participants")) {
            if (!e.getAsJsonObject().get("name").getAsString().toLowerCase(Locale.ROOT).contains(search)) continue;
            if (matched >= offset && page.size() < limit) page.add(e);
            matched++;
        }
        JsonObject data = new JsonObject();
        data.add("participantList", page);
        StubServer.send(exchange, 200, StubServer.wrap(data));
    }

    /** A new group of the caller, as its admin, and the users, students and faculty whose ids are listed. */
    private void create(StubServer server, HttpExchange exchange, JsonObject request) throws IOException {
        JsonObject user = server.user(exchange);
        if (user == null) return;
        String name = StubServer.string(request, "conversationName");
        if (name == null || name.isBlank() || !request.has("participantList")) {
            StubServer.message(exchange, 400, "A group needs a name and participants");
            return;
        }
        JsonArray participants = new JsonArray();
        participants.add(participant(user.get("id").getAsInt(), user.get("name").getAsString(), user.get("type").getAsInt(), 1));
        for (JsonElement id : request.getAsJsonArray("participantList")) {
            JsonObject member = member(server, id.getAsInt());
            if (member == null) {
                StubServer.message(exchange, 400, "No user with id " + id);
                return;
            }
            if (id.getAsInt() != user.get("id").getAsInt()) participants.add(member);
        }
        JsonArray conversations = server.db.getAsJsonArray("conversations");
        int n = conversations.size() + 1;
        while (find(server, "conv-" + n) != null) n++;
        JsonObject conversation = new JsonObject();
        conversation.addProperty("_id", "conv-" + n);
        conversation.addProperty("name", name.trim());
        conversation.add("type", request.get("conversationType"));
        conversation.add("source", request.get("conversationSource"));
        conversation.add("ownerId", user.get("id"));
        conversation.add("participants", participants);
        conversations.add(conversation);
        JsonObject data = new JsonObject();
        data.add("conversationId", conversation.get("_id"));
        StubServer.send(exchange, 200, StubServer.wrap(data));
    }

    /** Renames the group, sets a participant's replies or removes the listed participants; admins only. */
    private void change(StubServer server, HttpExchange exchange, String call, JsonObject request) throws IOException {
        JsonObject conversation = conversation(server, exchange, StubServer.string(request, "_conversationId"), true);
        if (conversation == null) return;
        JsonArray participants = conversation.getAsJsonArray("participants");
        if (call.endsWith("conversations")) {
            String name = StubServer.string(request, "conversationName");
            if (name == null || name.isBlank()) {
                StubServer.message(exchange, 400, "Enter the group's name");
                return;
            }
            conversation.addProperty("name", name.trim());
            StubServer.message(exchange, 200, "Group renamed");
        } else if (call.endsWith("reply")) {
            JsonObject participant = request.has("participantId") ? in(participants, request.get("participantId").getAsInt()) : null;
            if (participant == null || !request.has("canReply")) {
                StubServer.message(exchange, 404, "No such participant in this group");
                return;
            }
            participant.getAsJsonObject("permissions").add("canReply", request.get("canReply"));
            StubServer.message(exchange, 200, "Replies updated");
        } else {
            if (!request.has("action") || request.get("action").getAsInt() != 0 || !request.has("participantIdList")) {
                StubServer.message(exchange, 400, "Only removing participants is supported");
                return;
            }
            for (JsonElement id : request.getAsJsonArray("participantIdList")) {
                if (in(participants, id.getAsInt()) == null) {
                    StubServer.message(exchange, 404, "No such participant in this group");
                    return;
                }
            }
            for (JsonElement id : request.getAsJsonArray("participantIdList")) participants.remove(in(participants, id.getAsInt()));
            StubServer.message(exchange, 200, "Participants removed");
        }
    }

    /** The conversation when the caller is in it (and an admin of it, if asked), else null after answering. */
    private JsonObject conversation(StubServer server, HttpExchange exchange, String id, boolean admin) throws IOException {
        JsonObject user = server.user(exchange);
        if (user == null) return null;
        JsonObject conversation = find(server, id);
        if (conversation == null) {
            StubServer.message(exchange, 404, "Conversation not found");
            return null;
        }
        JsonObject me = in(conversation.getAsJsonArray("participants"), user.get("id").getAsInt());
        if (me == null || admin && me.getAsJsonObject("permissions").get("isAdmin").getAsInt() != 1) {
            StubServer.message(exchange, 403, admin ? "Only the group's admins can do this" : "You are not in this group");
            return null;
        }
        return conversation;
    }

    private static JsonObject find(StubServer server, String id) {
        for (JsonElement e : server.db.getAsJsonArray("conversations")) {
            if (e.getAsJsonObject().get("_id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject in(JsonArray participants, int id) {
        for (JsonElement e : participants) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** A user, student or faculty member as a new participant who may reply; null for an unknown id. */
    private static JsonObject member(StubServer server, int id) {
        for (String table : new String[]{"users", "students", "faculties"}) {
            if (!server.db.has(table)) continue;
            for (JsonElement e : server.db.getAsJsonArray(table)) {
                JsonObject record = e.getAsJsonObject();
                if (record.get("id").getAsInt() != id) continue;
                int type = table.equals("users") ? record.get("type").getAsInt() : table.equals("students") ? 1 : 3;
                JsonObject participant = participant(id, record.get("name").getAsString(), type, 0);
                if (table.equals("faculties")) participant.addProperty("label", "Faculty");
                return participant;
            }
        }
        return null;
    }

    private static JsonObject participant(int id, String name, int type, int admin) {
        JsonObject participant = new JsonObject();
        participant.addProperty("id", id);
        participant.addProperty("name", name);
        participant.addProperty("type", type);
        JsonObject permissions = new JsonObject();
        permissions.addProperty("isAdmin", admin);
        permissions.addProperty("canReply", 1);
        participant.add("permissions", permissions);
        return participant;
    }
}
