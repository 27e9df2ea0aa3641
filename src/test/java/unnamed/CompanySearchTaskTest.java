/*
 * Tests CompanySearchTask in two ways: parsing a semicolon-separated answer directly against a
 * fixed position in Manila, and running the task's background work for each location mode against
 * WebServiceStandIn on port 8765. The server is stopped in finally, so it stops even when an
 * assertion fails.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.directories.CompanyActivity;
import com.renrito.colorcatch.gui.directories.SellingPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import webservice.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class CompanySearchTaskTest {

    static Location manila() {
        Location location = new Location("gps");
        location.setLatitude(14.5995);
        location.setLongitude(120.9842);
        return location;
    }

    @Test
    public void answerIsReadInFieldOrderNearestFirstInKm() {
        // The header names 17 fields. The rows cover a CRLF line end, non-numeric coordinates, a
        // row with only four fields, and a nearer point with empty optional fields.
        String csv = "type;firstName;lastName;name;address;cp;location;state;country;phone;mobilePhone;fax;email;webSite;description;latitude;longitude\n"
                + "1;Ana;Reyes;Far;Street 1;1226;Makati;MM;PH;111;222;333;far@x.example;far.example;Notes;14.5547;121.0244\r\n"
                + "1;;;Bad position;;;;;;;;;;;;north;east\n"
                + "1;Too;Short;Line\n"
                + "1;Jose;Cruz;Near;Street 2;1000;Manila;MM;PH;444;;;;;;14.5826;120.9787\n";
        // Two of the four rows survive, because the non-numeric and short rows are dropped; the
        // result is sorted nearest first.
        List<SellingPoint> points = CompanySearchTask.parseSellingPoints(csv, manila());
        assertEquals(2, points.size());
        assertEquals("Near", points.get(0).name);
        // Distances are in km: Near at 14.5826,120.9787 is about 1.9 km away and Far at
        // 14.5547,121.0244 about 6.6 km.
        assertEquals(1.9, points.get(0).locationDistance, 0.1);
        assertEquals(6.6, points.get(1).locationDistance, 0.1);
        SellingPoint far = points.get(1);
        // Each text field must sit in its own column, and the exact longitude below shows the
        // trailing \r did not stick to the last field.
        assertEquals("Ana|Reyes|Street 1|1226|Makati|MM|PH|111|222|333|far@x.example|far.example|Notes",
                String.join("|", far.firstName, far.lastName, far.address, far.cp, far.location, far.state, far.country,
                        far.phone, far.mobilePhone, far.fax, far.email, far.webSite, far.description));
        assertEquals(121.0244, far.coordinateLong, 1e-9);
    }

    @Test
    public void eachTypeFillsItsOwnList() throws Exception {
        WebServiceStandIn.start(8765);
        try {
            ColorcatchApplication app = ColorcatchApplication.getInstance();
            app.lastLocation = manila();
            CompanyActivity activity = Robolectric.buildActivity(CompanyActivity.class).create().get();
            for (int type = 1; type <= 4; type++) {
                // locationMode selects the target list: mode 1 fills the secondary list, 3 the
                // tertiary list, and 2 and 4 the directory.
                activity.locationMode = type;
                // doInBackground runs directly on the test thread, with no executor involved.
                assertTrue(new CompanySearchTask(activity, null).doInBackground());
                List<?> filled = type == 1 ? app.sellingPointsSecondary : type == 3 ? app.sellingPointsTertiary : app.sellingPointsDirectory;
                assertEquals(String.valueOf(type), ((SellingPoint) filled.get(0)).type);
            }
        } finally {
            WebServiceStandIn.stop();
        }
    }
}
