/*
 * A content provider that stands in for the phone's contacts under the contacts authority. It
 * keeps one in-memory SQLite table of ids and display names. install registers it only when
 * nothing answers that authority, and add stores a named contact through the resolver and returns
 * its uri. A query on the contacts path reads the table, and a trailing id narrows it to one row;
 * every other path answers with an empty cursor. A raw-contact insert makes a nameless row, and a
 * later structured-name data row names it by raw contact id, so a raw contact's id doubles as its
 * contact id.
 */
package com.renrito.colorcatch.gui.projects;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's address book in the tests (Robolectric has no contacts provider): contacts with an
 * id and a display name; phone numbers and e-mail addresses are none. A contact the app saves (a
 * raw contact, then its rows of data) keeps its name only.
 */
public class PhoneContacts extends ContentProvider {
    /**
     * Set in onCreate, so every call below assumes the provider was created first; the table and
     * its rows live only as long as this in-memory database.
     */
    private SQLiteDatabase db;

    /** Installs the address book on the phone, once. */
    public static void install() {
        // The resolver hands back null when no provider serves the authority, which is what lets
        // install run any number of times while registering only once.
        ContentProviderClient installed = RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient(ContactsContract.AUTHORITY);
        if (installed == null) {
            Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        } else {
            // The client was acquired only to test for a provider, so it is released at once.
            installed.close();
        }
    }

    /** Adds a contact to the phone (installing the address book first); its content uri. */
    public static Uri add(String displayName) {
        install();
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, displayName);
        // The uri has the path contacts, so insert stores the name directly rather than taking the
        // raw-contact or data branch, and returns the contacts uri with the new row id appended.
        return RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so each new provider starts with an empty
        // contacts table.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Phone, e-mail and any other non-contacts path get an empty cursor with the requested
        // columns, so lookups of numbers and addresses find nothing.
        if (!"contacts".equals(uri.getPathSegments().get(0))) {
            return new MatrixCursor(projection);
        }
        // An id in the uri overrides the caller's filter; for example contacts/3 becomes the
        // selection "_id = 3" and the given args are dropped.
        if (uri.getPathSegments().size() > 1) {
            selection = "_id = " + ContentUris.parseId(uri);
            args = null;
        }
        return db.query("contacts", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Data rows are never stored; only a structured-name row changes anything, by naming the
        // contact whose id equals the raw contact id. The data uri itself is returned, not a row
        // uri.
        if ("data".equals(uri.getPathSegments().get(0))) {
            if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(Data.MIMETYPE))) {
                db.execSQL("UPDATE contacts SET display_name = ? WHERE _id = ?",
                        new Object[] {values.getAsString(StructuredName.DISPLAY_NAME), values.getAsLong(Data.RAW_CONTACT_ID)});
            }
            return uri;
        }
        if ("raw_contacts".equals(uri.getPathSegments().get(0))) {
            // A raw contact keeps none of its values: an empty row is created, with display_name
            // as the null-column hack so that inserting no values still works, and its id becomes
            // the raw contact id.
            values = new ContentValues();
        }
        // The new id is returned on the contacts uri; db.insert gives -1 when the row cannot be
        // added, and that ends up as the appended id.
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, db.insert("contacts", "display_name", values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }
}
