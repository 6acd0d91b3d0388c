package co.classplus.app.data.network.retrofit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import retrofit2.Response;

/**
 * What every failed server call becomes: an HTTP error (status and the server's error body), a network
 * failure, or anything else that went wrong.
 */
public class RetrofitException extends RuntimeException {

    public enum Kind {
        /** The server answered with a non-2xx status. */
        HTTP,
        /** The server could not be reached. */
        NETWORK,
        /** Anything else, such as a body that could not be read. */
        UNEXPECTED
    }

    private final Kind kind;
    private final int statusCode;
    private final String errorBody;
    private final JsonObject errorJson;

    /**
     * The error body is parsed once here, so the getters read a cached object.
     */
    private RetrofitException(String message, Kind kind, int statusCode, String errorBody, Throwable cause) {
        super(message, cause);
        this.kind = kind;
        this.statusCode = statusCode;
        this.errorBody = errorBody;
        this.errorJson = parse(errorBody);
    }

    public static RetrofitException httpError(Response<?> response) {
        String body = null;
        // The body can be read only once, so it is read here and kept for every later getter.
        try {
            if (response.errorBody() != null) body = response.errorBody().string();
        } catch (IOException ignored) {
            // the status alone is reported
        }
        // The message looks like "404 Not Found": the code, a space, then the reason phrase.
        return new RetrofitException(response.code() + " " + response.message(), Kind.HTTP, response.code(), body, null);
    }

    public static RetrofitException networkError(IOException exception) {
        // No HTTP status exists for a network failure, so 0, the documented "none".
        return new RetrofitException(exception.getMessage(), Kind.NETWORK, 0, null, exception);
    }

    public static RetrofitException unexpectedError(Throwable exception) {
        return new RetrofitException(exception.getMessage(), Kind.UNEXPECTED, 0, null, exception);
    }

    private static JsonObject parse(String body) {
        // Null, empty or unparsable bodies, and JSON that is not an object such as an array, all
        // give null. The getters then need only a null check.
        if (body == null || body.isEmpty()) return null;
        try {
            JsonElement json = JsonParser.parseString(body);
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public Kind getKind() {
        return kind;
    }

    /** The HTTP status, 0 when the server gave none. */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Same value as getStatusCode.
     */
    public int getCode() {
        return statusCode;
    }

    public boolean hasErrorBody() {
        return errorBody != null && !errorBody.isEmpty();
    }

    /** The server's own message from the error body, or null. */
    public String getErrorMessage() {
        // A message that is JSON null gives null, not the string "null".
        return errorJson != null && errorJson.has("message") && !errorJson.get("message").isJsonNull()
                ? errorJson.get("message").getAsString() : null;
    }

    /** True when the server refused an access token that a refresh token can renew. */
    public boolean isRefreshTokenError() {
        // False when there is no JSON object or no such field.
        return errorJson != null && errorJson.has("isRefreshTokenError") && errorJson.get("isRefreshTokenError").getAsBoolean();
    }
}
