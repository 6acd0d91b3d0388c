package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The batches' free resources (stubs/seed-freeresources.json): folders in freeResourceFolders (parentId 0 at a
 * batch's top level), videos and files in freeResources (folderId). Pages of a folder by offset and limit, folders
 * first, with search by name, sort and tags; the tags in use; rename, hide or show and delete. Only the batch's
 * owner, or a co-owner listed in its coOwnerIds, may list or change them.
 */
class FreeResourcesArea implements StubServer.Area {

    private static final String FOLDERS = "freeResourceFolders";
    private static final String RESOURCES = "freeResources";
    private static final Pattern LIST = Pattern.compile("POST /v2/(?:batches/(\\d+)/)?free-resources/folders/(\\d+)(?:/search)?");
    private static final Pattern RENAME_VIDEO = Pattern.compile("PUT /v2/batches/videos/(\\d+)");
    private static final Pattern RENAME = Pattern.compile("PUT /v2/free-resources/(\\d+)");
    private static final Pattern IN_BATCH = Pattern.compile("(PUT|DELETE) /v2/batches/([^/]+)/free-resources/(\\d+)(/visibility)?");
    private static final Pattern FOLDER_STATE = Pattern.compile("PUT /v2/free-resources/folders/(activate|deactivate)");

    private StubServer server;

    @Override
    public boolean handle(StubServer server, HttpExchange exchange, String call, Map<String, String> query) throws IOException {
        this.server = server;
        Matcher m;
        boolean list = (m = LIST.matcher(call)).matches();
        if (!list && !call.matches("(PUT|DELETE|GET) /v2/(batches/[^/]+/)?(free-resources|batches/videos)(/.*)?")) return false;
        JsonObject user = server.user(exchange);
        if (user == null) return true;
        if (list) {
            int batchId = Integer.parseInt(m.group(1) != null ? m.group(1) : query.getOrDefault("batchId", "-1"));
            list(exchange, user, server.find("batches", batchId), Integer.parseInt(m.group(2)), StubServer.body(exchange));
        } else if ((m = RENAME_VIDEO.matcher(call)).matches()) {
            JsonObject video = resource(exchange, user, Integer.parseInt(m.group(1)), null);
            if (video == null) return true;
            if (!"VIDEO".equals(video.get("type").getAsString())) {
                StubServer.message(exchange, 404, "Video not found");
                return true;
            }
            rename(exchange, video, StubServer.string(StubServer.body(exchange), "name"));
        } else if ((m = RENAME.matcher(call)).matches()) {
            JsonObject resource = resource(exchange, user, Integer.parseInt(m.group(1)), null);
            if (resource != null) rename(exchange, resource, StubServer.string(StubServer.body(exchange), "title"));
        } else if ((m = IN_BATCH.matcher(call)).matches() && (m.group(1).equals("PUT") == (m.group(4) != null))) {
            JsonObject batch = allowed(exchange, user, batchByCode(m.group(2)));
            JsonObject resource = batch == null ? null : resource(exchange, user, Integer.parseInt(m.group(3)), batch);
            if (resource == null) return true;
            if (m.group(1).equals("DELETE")) {
                server.db.getAsJsonArray(RESOURCES).remove(resource);
                StubServer.message(exchange, 200, "Deleted");
            } else {
                int hidden = StubServer.body(exchange).get("isHidden").getAsInt();
                resource.addProperty("isHidden", hidden);
                StubServer.message(exchange, 200, hidden == 1 ? "Hidden from the batch" : "Shown to the batch");
            }
        } else if (call.equals("DELETE /v2/batches/videos")) {
            List<JsonObject> resources = new ArrayList<>();
            for (JsonElement id : StubServer.body(exchange).getAsJsonArray("videosIdColl")) {
                JsonObject resource = resource(exchange, user, id.getAsInt(), null);
                if (resource == null) return true;
                resources.add(resource);
            }
            resources.forEach(server.db.getAsJsonArray(RESOURCES)::remove);
            StubServer.message(exchange, 200, "Deleted");
        } else if (call.equals("GET /v2/free-resources/tags")) {
            tags(exchange, user, query);
        } else if ((m = FOLDER_STATE.matcher(call)).matches()) {
            List<JsonObject> folders = folders(exchange, user, StubServer.body(exchange), null);
            if (folders == null) return true;
            int hidden = m.group(1).equals("activate") ? 0 : 1;
            folders.forEach(folder -> folder.addProperty("isHidden", hidden));
            StubServer.message(exchange, 200, hidden == 1 ? "Folder hidden" : "Folder shown");
        } else if (call.equals("DELETE /v2/free-resources/folders")) {
            List<JsonObject> folders = folders(exchange, user, StubServer.body(exchange), query.get("name"));
            if (folders == null) return true;
            folders.forEach(this::deleteFolder);
            StubServer.message(exchange, 200, "Folder deleted");
        } else {
            StubServer.message(exchange, 404, "No such call: " + call);
        }
        return true;
    }

    /** A page of the folder's folders, then its videos and files, that match the search and tags, in the sort's order. */
    private void list(HttpExchange exchange, JsonObject user, JsonObject batch, int folderId, JsonObject params) throws IOException {
        if (allowed(exchange, user, batch) == null) return;
        int batchId = batch.get("id").getAsInt();
        JsonObject folder = folderId == 0 ? null : server.find(FOLDERS, folderId);
        if (folderId != 0 && (folder == null || folder.get("batchId").getAsInt() != batchId)) {
            StubServer.message(exchange, 404, "Folder not found");
            return;
        }
        String sortBy = params.has("sortBy") ? StubServer.string(params, "sortBy") : "createdAt";
        Comparator<JsonObject> order;
        if ("createdAt".equals(sortBy)) {
            order = Comparator.comparing((JsonObject item) -> item.get("createdAt").getAsString()).reversed();
        } else if ("name".equals(sortBy)) {
            order = Comparator.comparing(item -> item.get("name").getAsString().toLowerCase());
        } else {
            StubServer.message(exchange, 400, "Unknown sort: " + sortBy);
            return;
        }
        String search = StubServer.string(params, "search");
        String tags = StubServer.string(params, "tags");
        List<JsonObject> items = matching(FOLDERS, "parentId", batchId, folderId, search, tags);
        items.sort(order);
        List<JsonObject> resources = matching(RESOURCES, "folderId", batchId, folderId, search, tags);
        resources.sort(order);
        items.addAll(resources);
        int offset = params.has("offset") ? params.get("offset").getAsInt() : 0;
        int limit = params.has("limit") ? params.get("limit").getAsInt() : 20;
        JsonArray folders = new JsonArray();
        JsonArray videos = new JsonArray();
        for (JsonObject item : items.subList(Math.min(offset, items.size()), Math.min(offset + limit, items.size()))) {
            JsonObject copy = item.deepCopy();
            if (item.has("parentId")) {
                copy.addProperty("type", "FOLDER");
                folders.add(copy);
            } else {
                videos.add(copy);
            }
        }
        JsonObject data = new JsonObject();
        data.add("folders", folders);
        data.add("videos", videos);
        StubServer.send(exchange, 200, StubServer.wrap(data));
    }

    private List<JsonObject> matching(String table, String parentKey, int batchId, int parentId, String search, String tags) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : server.db.getAsJsonArray(table)) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("batchId").getAsInt() != batchId || item.get(parentKey).getAsInt() != parentId) continue;
            if (search != null && !item.get("name").getAsString().toLowerCase().contains(search.toLowerCase())) continue;
            if (tags != null && !hasAnyTag(item, tags.split(","))) continue;
            result.add(item);
        }
        return result;
    }

    private static boolean hasAnyTag(JsonObject item, String[] tags) {
        if (!item.has("tags")) return false;
        for (JsonElement tag : item.getAsJsonArray("tags")) {
            for (String wanted : tags) {
                if (tag.getAsString().equalsIgnoreCase(wanted.trim())) return true;
            }
        }
        return false;
    }

    /** The tags of the free resources of the batch with the code, or of every batch the user manages; by name. */
    private void tags(HttpExchange exchange, JsonObject user, Map<String, String> query) throws IOException {
        List<Integer> batchIds = new ArrayList<>();
        if (query.containsKey("batchCode")) {
            JsonObject batch = allowed(exchange, user, batchByCode(query.get("batchCode")));
            if (batch == null) return;
            batchIds.add(batch.get("id").getAsInt());
        } else {
            for (JsonElement e : server.db.getAsJsonArray("batches")) {
                if (manages(user, e.getAsJsonObject())) batchIds.add(e.getAsJsonObject().get("id").getAsInt());
            }
        }
        String search = query.getOrDefault("search", "").toLowerCase();
        TreeSet<String> names = new TreeSet<>();
        if ("1".equals(query.get("isFree"))) {
            for (JsonElement e : server.db.getAsJsonArray(RESOURCES)) {
                JsonObject resource = e.getAsJsonObject();
                if (!batchIds.contains(resource.get("batchId").getAsInt()) || !resource.has("tags")) continue;
                resource.getAsJsonArray("tags").forEach(tag -> {
                    if (tag.getAsString().toLowerCase().contains(search)) names.add(tag.getAsString());
                });
            }
        }
        JsonArray list = new JsonArray();
        names.forEach(list::add);
        JsonObject data = new JsonObject();
        data.add("list", list);
        StubServer.send(exchange, 200, StubServer.wrap(data));
    }

    private static void rename(HttpExchange exchange, JsonObject resource, String name) throws IOException {
        if (name == null || name.isBlank()) {
            StubServer.message(exchange, 400, "Enter a name");
            return;
        }
        resource.addProperty("name", name.trim());
        StubServer.message(exchange, 200, "Renamed");
    }

    /** The folders of the body's folderIdColl, when each is the user's (and, given a name, is called so); else null after answering. */
    private List<JsonObject> folders(HttpExchange exchange, JsonObject user, JsonObject body, String name) throws IOException {
        List<JsonObject> folders = new ArrayList<>();
        for (JsonElement id : body.getAsJsonArray("folderIdColl")) {
            JsonObject folder = server.find(FOLDERS, id.getAsInt());
            if (folder == null) {
                StubServer.message(exchange, 404, "Folder not found");
                return null;
            }
            if (allowed(exchange, user, server.find("batches", folder.get("batchId").getAsInt())) == null) return null;
            if (name != null && !name.equals(folder.get("name").getAsString())) {
                StubServer.message(exchange, 400, "No folder " + name + " with id " + id);
                return null;
            }
            folders.add(folder);
        }
        return folders;
    }

    /** Removes the folder with its folders and resources. */
    private void deleteFolder(JsonObject folder) {
        int id = folder.get("id").getAsInt();
        for (JsonElement e : server.db.getAsJsonArray(FOLDERS).deepCopy()) {
            if (e.getAsJsonObject().get("parentId").getAsInt() == id) deleteFolder(server.find(FOLDERS, e.getAsJsonObject().get("id").getAsInt()));
        }
        server.db.getAsJsonArray(RESOURCES).asList().removeIf(e -> e.getAsJsonObject().get("folderId").getAsInt() == id);
        server.db.getAsJsonArray(FOLDERS).remove(folder);
    }

    /** The resource, when it is in a batch the user manages (and in the given batch); else null after answering. */
    private JsonObject resource(HttpExchange exchange, JsonObject user, int id, JsonObject batch) throws IOException {
        JsonObject resource = server.find(RESOURCES, id);
        if (resource == null || (batch != null && resource.get("batchId").getAsInt() != batch.get("id").getAsInt())) {
            StubServer.message(exchange, 404, "Resource not found");
            return null;
        }
        return allowed(exchange, user, server.find("batches", resource.get("batchId").getAsInt())) == null ? null : resource;
    }

    private JsonObject batchByCode(String code) {
        for (JsonElement e : server.db.getAsJsonArray("batches")) {
            if (code.equals(e.getAsJsonObject().get("code").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** The batch, when the user manages it; else null after answering. */
    private static JsonObject allowed(HttpExchange exchange, JsonObject user, JsonObject batch) throws IOException {
        if (batch == null) {
            StubServer.message(exchange, 404, "Batch not found");
            return null;
        }
        if (!manages(user, batch)) {
            StubServer.message(exchange, 403, "This batch is not yours");
            return null;
        }
        return batch;
    }

    private static boolean manages(JsonObject user, JsonObject batch) {
        return batch.get("ownerId").equals(user.get("id"))
                || (batch.has("coOwnerIds") && batch.getAsJsonArray("coOwnerIds").contains(user.get("id")));
    }
}
