package com.freshchat.consumer.sdk;

import android.content.Context;

/**
 * Stand-in for the Freshchat support-chat SDK (not served here): keeps the push token it is given and
 * forgets it when the user is reset. No chat service is reached.
 */
public class Freshchat {

    private static Freshchat instance;

    private String pushRegistrationToken;

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) instance = new Freshchat();
        return instance;
    }

    public static void resetUser(Context context) {
        getInstance(context).pushRegistrationToken = null;
    }

    public void setPushRegistrationToken(String token) {
        pushRegistrationToken = token;
    }
}
