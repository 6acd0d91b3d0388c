package stubs;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Stand-in for the phone's contacts, which this machine has not: a contacts provider with a few contacts that
 * answers the phone-number query of ContactsContract (name and number of each). install() registers it in
 * Robolectric and lets the app read contacts, as the phone's user would; StartApp and the tests call it.
 */
public class PhoneContacts extends ContentProvider {

    /** Name and number, by name, as people save them. */
    public static final String[][] CONTACTS = {
            {"Anil Mehta", "+91 98100 11111"},
            {"Bhavna Rao", "098100 22222"},
            {"Chitra Iyer", "9810033333"},
            {"Dev Malhotra", "+91 98100-44444"},
    };

    public static void install() {
        Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.toString().startsWith(Phone.CONTENT_URI.toString())) return null;
        String[] columns = projection != null ? projection : new String[]{Phone.DISPLAY_NAME, Phone.NUMBER};
        MatrixCursor cursor = new MatrixCursor(columns);
        // Selection and sort order are ignored, so every contact is returned, unlike Android's
        // contacts provider, which filters and sorts by them.
        for (String[] contact : CONTACTS) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = columns[i].equals(Phone.NUMBER) ? contact[1] : columns[i].equals(Phone.DISPLAY_NAME) ? contact[0] : null;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return Phone.CONTENT_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
