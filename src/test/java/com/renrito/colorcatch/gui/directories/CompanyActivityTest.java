/*
 * Checks the company detail screen against WebServiceStandIn on port 8765, which is started before
 * and stopped after each test. open taps a row of the directory list and follows the company
 * screen it starts; tap clicks a view and returns the intent the click fired. The test walks
 * through dialling, browsing, mailing and saving the contact, then opens rows again to see that
 * the saved company hides its save button while the other company still shows it.
 */
package com.renrito.colorcatch.gui.directories;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.renrito.colorcatch.AppRun;
import com.renrito.colorcatch.gui.projects.PhoneContacts;
import com.renrito.davies_colorgram.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import webservice.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class CompanyActivityTest {

    @Before
    public void startServer() throws Exception {
        // The directory search reads its companies from this server, so it must be up before the
        // search starts.
        WebServiceStandIn.start(8765);
    }

    @After
    public void stopServer() {
        WebServiceStandIn.stop();
    }

    static CompanyActivity open(DirectoriesActivity directories, int position) {
        ListView list = directories.findViewById(R.id.listViewCompanies);
        // performItemClick needs the row view, so one is built from the adapter; the position also
        // serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The company screen may start after the click returns, so the test waits up to 10000 for
        // the started intent.
        return AppRun.follow(AppRun.nextStarted(directories, 10000));
    }

    static Intent tap(CompanyActivity page, int id) {
        page.findViewById(id).performClick();
        // Returns null when the click started nothing.
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void companyPageDialsBrowsesMailsAndSavesTheContactOnce() {
        PhoneContacts.install();
        // The contacts provider is installed and both contact permissions are granted before the
        // save, so saving runs without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        DirectoriesActivity directories = DirectoriesActivityTest.directory("1-1");
        CompanyActivity page = open(directories, 1);
        View root = page.getWindow().getDecorView();
        assertEquals("Makati Paint Center", DirectoriesActivityTest.text(root, R.id.textViewCompanyName));
        assertEquals("Reyes Ana", DirectoriesActivityTest.text(root, R.id.textViewCompanyFullName));
        // The fax row is hidden while the mobile row is shown, so the two rows depend on the
        // company's own data.
        assertEquals(View.GONE, page.findViewById(R.id.companyFaxLineLayout).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.companyMobileLineLayout).getVisibility());

        Intent dial = tap(page, R.id.textViewCompanyPhone);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+63 2 8555 0101", dial.getData().toString());
        Intent site = tap(page, R.id.textViewCompanyWebSite);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.paint-center.example", site.getData().toString());
        // The mail tap starts a chooser; the send intent travels inside it as EXTRA_INTENT.
        Intent mail = tap(page, R.id.textViewCompanyEmail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"makati@paint-center.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        View save = page.findViewById(R.id.buttonSaveInContacts);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        // The button hides once the contact is saved.
        assertEquals(View.INVISIBLE, save.getVisibility());
        assertEquals("Successfully done", ShadowToast.getTextOfLatestToast());
        // When the saved company is opened again its save button starts out hidden, while the
        // other company still offers it, so the screen checks contacts when it opens.
        assertEquals(View.INVISIBLE, open(directories, 1).findViewById(R.id.buttonSaveInContacts).getVisibility());
        assertEquals(View.VISIBLE, open(directories, 0).findViewById(R.id.buttonSaveInContacts).getVisibility());
    }
}
