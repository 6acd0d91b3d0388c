package com.google.firebase.iid;

/**
 * Stand-in for Firebase's InstanceIdResult (not served here): the device's push token.
 */
public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
