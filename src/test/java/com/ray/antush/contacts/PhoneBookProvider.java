/*
 * A fake contacts content provider for tests. install fills a static list with (name, number)
 * pairs and registers this class under the contacts authority. query then answers every request
 * from that list, filling only the columns the caller asked for. Writes are refused.
 */
package com.ray.antush.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The phone's contacts (the host's part): phone rows of the contacts provider, set by a test. */
public class PhoneBookProvider extends ContentProvider {

    /**
     * The list is static, so all instances share it, and each install clears it before adding its
     * own pairs.
     */
    private static final List<String[]> ROWS = new ArrayList<>();

    /** Installs the provider with the given (name, number) pairs. */
    public static void install(String... nameNumber) {
        // Arguments are read in pairs, name then number. With no arguments the phone book is
        // empty, as PhoneContactTest uses. An odd count throws at the last name.
        ROWS.clear();
        for (int i = 0; i < nameNumber.length; i += 2) {
            ROWS.add(new String[]{nameNumber[i], nameNumber[i + 1]});
        }
        // Binding the class to ContactsContract.AUTHORITY sends the app's contacts queries to
        // query below.
        Robolectric.setupContentProvider(PhoneBookProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor c = new MatrixCursor(projection);
        // id is the row's 1-based position and is used only for timestamp columns.
        long id = 1;
        for (String[] row : ROWS) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String col = projection[i];
                if (ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME.equals(col)) values[i] = row[0];
                else if (ContactsContract.CommonDataKinds.Phone.NUMBER.equals(col)) values[i] = row[1];
                else if (col.startsWith("sort_key")) values[i] = row[0];
                else if (col.contains("timestamp") || col.endsWith("_ts")) values[i] = 1000L * id;
                else values[i] = null;
            }
            c.addRow(values);
            id++;
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
