package com.renrito.colorcatch.gui.directories;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.widget.ListView;

import com.renrito.colorcatch.AppRun;
import com.renrito.davies_colorgram.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import webservice.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class CompanyActivityTest {

    /** The phone's address book, as far as the app uses it: inserted rows, contacts found by name. */
    public static class Contacts extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID});
            for (ContentValues row : rows) {
                if (StructuredName.CONTENT_ITEM_TYPE.equals(row.get(ContactsContract.Data.MIMETYPE))
                        && args[0].equals(row.get(StructuredName.DISPLAY_NAME))) {
                    cursor.addRow(new Object[]{row.get(ContactsContract.Data.RAW_CONTACT_ID)});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void startServer() throws Exception {
        WebServiceStandIn.start(8765);
    }

    @After
    public void stopServer() {
        WebServiceStandIn.stop();
    }

    static CompanyActivity open(DirectoriesActivity directories, int position) {
        ListView list = directories.findViewById(R.id.listViewCompanies);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return AppRun.follow(AppRun.nextStarted(directories, 2000));
    }

    static Intent tap(CompanyActivity page, int id) {
        page.findViewById(id).performClick();
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void companyPageDialsBrowsesMailsAndSavesTheContactOnce() {
        Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        DirectoriesActivity directories = DirectoriesActivityTest.directory("1-1");
        CompanyActivity page = open(directories, 1);
        View root = page.getWindow().getDecorView();
        assertEquals("Makati Paint Center", DirectoriesActivityTest.text(root, R.id.textViewCompanyName));
        assertEquals("Reyes Ana", DirectoriesActivityTest.text(root, R.id.textViewCompanyFullName));
        assertEquals(View.GONE, page.findViewById(R.id.companyFaxLineLayout).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.companyMobileLineLayout).getVisibility());

        Intent dial = tap(page, R.id.textViewCompanyPhone);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+63 2 8555 0101", dial.getData().toString());
        Intent site = tap(page, R.id.textViewCompanyWebSite);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.paint-center.example", site.getData().toString());
        Intent mail = tap(page, R.id.textViewCompanyEmail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"makati@paint-center.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        View save = page.findViewById(R.id.buttonSaveInContacts);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        assertEquals(View.INVISIBLE, save.getVisibility());
        assertEquals("Successfully done", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, open(directories, 1).findViewById(R.id.buttonSaveInContacts).getVisibility());
        assertEquals(View.VISIBLE, open(directories, 0).findViewById(R.id.buttonSaveInContacts).getVisibility());
    }
}
