/*
 * Tests the directory search from the main screen's directories tab through to the list, map and
 * company screens, with WebServiceStandIn on port 8765 and Robolectric shadows for map
 * availability and the map fragment. search taps a tagged company button and then feeds a
 * simulated GPS fix, so the search runs at that point; directory adds following the screen the
 * search starts. MapStandIn.last holds the map the screen built and is cleared before each test,
 * so a map from an earlier test can't satisfy a wait. The tests check the title and count of
 * results, the messages for no results and failure, the list order, the markers and camera fit,
 * and the CSV export.
 */
package com.renrito.colorcatch.gui.directories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.renrito.colorcatch.AppRun;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.colorcatch.gui.main.ColorcatchActivityTest;
import com.renrito.davies_colorgram.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import unnamed.FileUtils;
import webservice.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MapStandIn.Availability.class, MapStandIn.MapFragment.class})
public class DirectoriesActivityTest {
    // The search point of most tests; the map's first marker is expected at exactly this position.
    static final double LAT = 14.5995, LNG = 120.9842;

    @Before
    public void startServer() throws Exception {
        // Cleared so that the wait for markers can only end on a map built in this test.
        MapStandIn.last = null;
        WebServiceStandIn.start(8765);
    }

    @After
    public void stopServer() {
        WebServiceStandIn.stop();
    }

    /** The main screen's directories tab, the user having granted the location. */
    static ColorcatchActivity directoriesTab() {
        // Location is granted before the main screen starts, so the tab can ask for a fix without
        // a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ColorcatchActivity main = AppRun.mainScreen();
        ColorcatchActivityTest.tab(main, 3);
        return main;
    }

    /** Taps the tab's button tagged "companyType-viewType"; the device then finds the user at lat/lng. */
    static void search(ColorcatchActivity main, String tag, double lat, double lng) {
        View content = main.findViewById(android.R.id.content);
        // The tab's buttons may appear after it builds its content, so the test polls up to 5000
        // for the tag before clicking.
        AppRun.waitFor(() -> content.findViewWithTag(tag) != null, 5000);
        content.findViewWithTag(tag).performClick();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // The fix is simulated after the click, so it reaches the location request the button
        // made.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Searches around Manila and opens the directory screen the search starts. */
    static DirectoriesActivity directory(String tag) {
        ColorcatchActivity main = directoriesTab();
        search(main, tag, LAT, LNG);
        return AppRun.follow(AppRun.nextStarted(main, 10000));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String alertMessage() {
        // The dialog may come after a background search, so the message is polled for up to 10000.
        AppRun.waitFor(() -> AppRun.dialogMessage() != null, 10000);
        return AppRun.dialogMessage();
    }

    /** A company button of the main screen's directories tab searches around the device's location. */
    @Test
    public void searchNearMeOpensTheDirectoryOfTheType() {
        DirectoriesActivity directories = directory("2-1");
        // The first part of the tag, 2 in "2-1", becomes the screen's companyType.
        assertEquals(2, directories.companyType);
        assertEquals("Painting companies", directories.toolbar.getTitle().toString());
        assertEquals(2, ColorcatchApplication.getInstance().sellingPointsDirectory.size());
    }

    @Test
    public void searchWithoutResultOrLocationSaysSo() {
        ColorcatchActivity main = directoriesTab();
        search(main, "1-1", 48.8566, 2.3522);
        // A point with no company near it gives the no-result dialog, which is dismissed so the
        // next wait finds a new message.
        assertEquals("No paint retail stores found near you.", alertMessage());
        ShadowDialog.getLatestDialog().dismiss();
        WebServiceStandIn.stop();
        // The server is stopped first, so this search fails and reports that it could not search.
        search(main, "3-1", LAT, LNG);
        assertEquals("Unable to search for architects.", alertMessage());
        // A null location gives a toast instead of a search.
        main.handleLocation(null);
        assertEquals("Unable to find your location.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listShowsCompaniesNearestFirstAndOpensOne() {
        DirectoriesActivity directories = directory("1-1");
        ListView list = directories.findViewById(R.id.listViewCompanies);
        assertEquals(View.VISIBLE, directories.listContainer.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Ermita Colour Shop", text(first, R.id.text1TextView));
        // The address is shown on two lines: street, then postcode, city and country.
        assertEquals("Mabini Street 45\n1000 Manila - Philippines", text(first, R.id.text2TextView));
        // Rows come nearest first; the second row holds the company the company test opens at
        // position 1.
        assertEquals("Makati Paint Center", text(list.getAdapter().getView(1, null, list), R.id.text1TextView));
        list.performItemClick(first, 0, 0);
        CompanyActivity company = AppRun.follow(AppRun.nextStarted(directories, 10000));
        assertEquals("Ermita Colour Shop", text(company.getWindow().getDecorView(), R.id.textViewCompanyName));
    }

    @Test
    public void mapShowsUserAndCompaniesAroundThemWithDetails() throws Exception {
        DirectoriesActivity directories = directory("4-2");
        // Three markers are the user and the two companies found; the wait fails after 10000 if
        // the map never gets them.
        AppRun.waitFor(() -> MapStandIn.last != null && MapStandIn.last.markers.size() == 3, 10000);
        MapStandIn map = MapStandIn.last;
        List<Object> markers = map.markers;
        assertEquals(new LatLng(LAT, LNG), map.state(markers.get(0)).get("position"));
        assertEquals(210f, ((Object[]) map.state(markers.get(0)).get("icon"))[1]);
        // The last camera move fits bounds around every marker, which the loop checks one by one.
        Object[] fitted = map.cameraMoves.get(map.cameraMoves.size() - 1);
        assertEquals("newLatLngBounds", fitted[0]);
        for (Object marker : markers) {
            assertTrue(((LatLngBounds) fitted[1]).contains((LatLng) map.state(marker).get("position")));
        }
        assertEquals(1, map.mapType);
        directories.findViewById(R.id.segment3).performClick();
        // The third segment switches the map type from 1 to 4.
        assertEquals(4, map.mapType);

        Object company = markers.get(1);
        String name = (String) map.state(company).get("title");
        map.tap(company);
        View window = (View) map.state(company).get("infoWindow");
        assertEquals(name, text(window, R.id.title));
        assertTrue(text(window, R.id.snippetLine1).length() > 0);
        // Tapping a company marker fills its info window and sets its alpha to 0.6; a click on the
        // map restores 1.0 and shows a snackbar.
        assertEquals(0.6f, map.state(company).get("alpha"));
        directories.onMapClick(new LatLng(LAT, LNG));
        assertEquals(1.0f, map.state(company).get("alpha"));
        AppRun.waitFor(() -> directories.findViewById(com.google.android.material.R.id.snackbar_action) != null, 10000);
        TextView seeDetails = directories.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("See details", seeDetails.getText().toString());
        // The snackbar's "See details" action opens the screen of the company that was last
        // tapped.
        seeDetails.performClick();
        CompanyActivity page = AppRun.follow(AppRun.nextStarted(directories, 10000));
        assertEquals(name, text(page.getWindow().getDecorView(), R.id.textViewCompanyName));
        map.tapInfoWindow(company);
        // Tapping the info window also starts the company screen.
        assertEquals(CompanyActivity.class.getName(), AppRun.nextStarted(directories, 10000).getComponent().getClassName());
    }

    @Test
    public void searchSavesTheDirectoryAsCsvOnceStorageIsGranted() throws Exception {
        ColorcatchActivity main = directoriesTab();
        search(main, "3-1", LAT, LNG);
        // Waits for the directory screen, so the search is done; the CSV is not written yet
        // because storage has not been granted.
        AppRun.nextStarted(main, 10000);
        File csv = new File(FileUtils.getExportDirectory(), "DirectoriesContent.csv");
        assertFalse(csv.exists());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The CSV is written only once the main screen's own request, code 106, is answered with a
        // grant.
        assertEquals(106, request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(106, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        List<String> lines = Files.readAllLines(csv.toPath());
        // One header line plus one line per company found, each line starting with the company
        // type 3.
        assertEquals(3, lines.size());
        assertTrue(lines.get(0).startsWith("type;firstName;lastName;name;"));
        assertTrue(lines.get(1).startsWith("3;") && lines.get(2).startsWith("3;"));
    }
}
