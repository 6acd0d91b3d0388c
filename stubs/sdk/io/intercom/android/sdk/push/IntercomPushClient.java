package io.intercom.android.sdk.push;

import android.app.Application;

/**
 * Stand-in for Intercom's push client (not served here): keeps the last token it was sent.
 */
public class IntercomPushClient {

    private static String lastToken;

    public void sendTokenToIntercom(Application application, String token) {
        lastToken = token;
    }
}
