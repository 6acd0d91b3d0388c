package io.intercom.android.sdk;

/**
 * Stand-in for the Intercom messenger SDK (not served here): only the client and its logout, which ends
 * nothing since no Intercom session is ever opened.
 */
public class Intercom {

    private static final Intercom CLIENT = new Intercom();

    public static Intercom client() {
        return CLIENT;
    }

    public void logout() {
    }
}
