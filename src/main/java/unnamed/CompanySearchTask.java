/*
 * The constructor snapshots the company type and the last location on the calling thread and
 * builds the query URL; doInBackground fetches and parses the answer and stores the companies on
 * the application singleton, while the listener hears of progress, the raw CSV and the outcome on
 * the main thread. Without a location no request is made and the outcome reports a location error.
 */
package unnamed;

import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.directories.SellingPoint;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.davies_colorgram.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Searches the companies of the activity's company type (its locationMode: 1 retail stores, 2
 * painting companies, 3 architects, 4 distributors) around the user's last location, through the
 * app's web service. The answer is CSV, one company a line after a header line, fields separated by
 * ';' in SellingPoint's order: type, firstName, lastName, name, address, cp, location, state,
 * country, phone, mobilePhone, fax, email, webSite, description, latitude, longitude. The
 * companies, nearest first, replace the list the directory screen reads for that type.
 */
public class CompanySearchTask extends AsyncTask<Void, Integer, Boolean> {

    public interface CompanySearchListener {
        /** -1 while the answer is read, else the HTTP status of a failed search. */
        void onCompanySearchResult(int result);

        void onCompanySearchFinished(boolean success, boolean locationError);

        /** The raw CSV answer, to be saved. */
        void saveDirectoriesCsv(String content);
    }

    /**
     * Held weakly so a running task does not keep a closed activity in memory; onPostExecute stops
     * when it is gone.
     */
    public final WeakReference<BaseActivity> activityRef;
    public final CompanySearchListener listener;
    public final int companyType;
    public final Location location;
    /**
     * Stays null when no location was known; doInBackground checks location before using it.
     */
    public String url;
    public String csv;

    public CompanySearchTask(BaseActivity activity, CompanySearchListener listener) {
        this.activityRef = new WeakReference<>(activity);
        this.listener = listener;
        this.companyType = activity.locationMode;
        this.location = ColorcatchApplication.getInstance().lastLocation;
        if (location != null) {
            url = UrlBuilder.newBaseUrlBuilder(activity)
                    .appendPath(activity.getLocalizedString(R.string.url_search_companies))
                    .appendQueryParameter(activity.getLocalizedString(R.string.url_param_company_type), String.valueOf(companyType))
                    .appendQueryParameter(activity.getLocalizedString(R.string.url_param_latitude), String.valueOf(location.getLatitude()))
                    .appendQueryParameter(activity.getLocalizedString(R.string.url_param_longitude), String.valueOf(location.getLongitude()))
                    .build().toString();
        }
    }

    @Override
    public Boolean doInBackground(Void... params) {
        if (location == null) {
            return false;
        }
        // A new OkHttpClient is built per search; try-with-resources closes the response on every
        // path.
        Request request = new Request.Builder().url(url).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // A non-2xx status, e.g. 404, is sent to the listener as the result and ends the
                // search without parsing.
                publishProgress(response.code());
                return false;
            }
            publishProgress(-1);
            csv = response.body().string();
        } catch (Exception e) {
            // Network and read failures publish nothing and end with false.
            Logger.log(5, "CompanySearchTask", "Company search failed", e);
            return false;
        }
        List<SellingPoint> sellingPoints = parseSellingPoints(csv, location);
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // Types 1 and 3 have their own lists; 2, 4 and any other type share
        // sellingPointsDirectory. The list is replaced here on the worker thread, before
        // onPostExecute runs.
        if (companyType == 1) {
            app.sellingPointsSecondary = sellingPoints;
        } else if (companyType == 3) {
            app.sellingPointsTertiary = sellingPoints;
        } else {
            app.sellingPointsDirectory = sellingPoints;
        }
        return true;
    }

    /** The companies of the CSV answer with their distance (km) to the location, nearest first. */
    public static List<SellingPoint> parseSellingPoints(String csv, Location location) {
        List<SellingPoint> sellingPoints = new ArrayList<>();
        // The first line is the header and is skipped by starting at 1; \r?\n accepts both LF and
        // CRLF line ends.
        String[] lines = csv.split("\r?\n");
        for (int i = 1; i < lines.length; i++) {
            // Limit -1 keeps trailing empty fields, so "a;b;;" gives 4 fields instead of 2. Lines
            // under 17 fields, such as blank lines, are skipped and extra fields are ignored.
            String[] f = lines[i].split(";", -1);
            if (f.length < 17) {
                continue;
            }
            SellingPoint sp = new SellingPoint();
            sp.type = f[0];
            sp.firstName = f[1];
            sp.lastName = f[2];
            sp.name = f[3];
            sp.address = f[4];
            sp.cp = f[5];
            sp.location = f[6];
            sp.state = f[7];
            sp.country = f[8];
            sp.phone = f[9];
            sp.mobilePhone = f[10];
            sp.fax = f[11];
            sp.email = f[12];
            sp.webSite = f[13];
            sp.description = f[14];
            // A line whose coordinates don't parse as numbers is dropped entirely.
            try {
                sp.coordinateLat = Double.parseDouble(f[15]);
                sp.coordinateLong = Double.parseDouble(f[16]);
            } catch (NumberFormatException e) {
                continue;
            }
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), sp.coordinateLat, sp.coordinateLong, distance);
            // distanceBetween writes metres into distance[0]; 2345 m becomes 2.345 km.
            sp.locationDistance = distance[0] / 1000f;
            sellingPoints.add(sp);
        }
        // The order comes from SellingPoint's own compareTo.
        Collections.sort(sellingPoints);
        return sellingPoints;
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        listener.onCompanySearchResult(values[0]);
    }

    @Override
    public void onPostExecute(Boolean success) {
        // When the activity is gone the listener is not called, though the list was already stored
        // on the application.
        if (activityRef.get() == null) {
            return;
        }
        if (success) {
            listener.saveDirectoriesCsv(csv);
        }
        // locationError is true only when no location was captured, not on a network failure.
        listener.onCompanySearchFinished(success, location == null);
    }
}
