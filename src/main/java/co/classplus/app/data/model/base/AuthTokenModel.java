/*
 * Gson fills this from a response whose data object holds the token and its expiry; there are only
 * getters.
 */
package co.classplus.app.data.model.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A renewed access token.
 */
public class AuthTokenModel {

    @SerializedName("data")
    @Expose
    private AuthToken authToken;

    public AuthToken getAuthToken() { return authToken; }

    public static class AuthToken {

        @SerializedName("token")
        @Expose
        private String token;

        /**
         * A primitive long, so a missing field reads as 0.
         */
        @SerializedName("tokenExpiryTime")
        @Expose
        private long tokenExpiryTime;

        public String getToken() { return token; }

        public long getTokenExpiryTime() { return tokenExpiryTime; }
    }
}
