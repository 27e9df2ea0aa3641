/*
 * Shows one category of company as a list or as a clustered map around the user's last known
 * location, switched by four segment buttons. onCreate reads companyType and the requested view
 * type from the launching intent, inflates the list at once and hands off to changeViewType.
 * changeViewType inflates the map lazily, asks for it asynchronously and records the chosen map
 * type. The map is set up only after both onMapReady and the fine-location permission succeed,
 * through initMapIfPermitted. Each marker snippet carries a row index into the application's list
 * for companyType, which openCompanyDetails uses to open CompanyActivity.
 */
package com.renrito.colorcatch.gui.directories;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.davies_colorgram.R;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import unnamed.ColorScale;
import unnamed.MapMarkerItem;
import unnamed.SellingPointClickListener;

public class DirectoriesActivity extends BaseActivity implements GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMapClickListener, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    /**
     * 1 retail stores, 2 painting companies, 3 architects, 4 distributors, going by the titles set
     * in onCreate; it also picks which application list is shown and indexed, and types 2 and 4
     * both read sellingPointsDirectory.
     */
    public int companyType;
    public View listContainer;
    public View mapContainer;
    /**
     * Value handed to GoogleMap.setMapType (1 normal, 2 satellite, 4 hybrid), set in
     * changeViewType from the active segment.
     */
    public int mapType;
    public GoogleMap googleMap;
    /**
     * Becomes true once initMapIfPermitted finds the location permission granted; until then
     * changeViewType keeps asking for the map and refreshMapType does nothing.
     */
    public boolean mapReady = false;
    /**
     * Camera target built by addClusterItems; it stays null until the map has been set up, which
     * setMapDefaultZoom checks.
     */
    public LatLngBounds bounds;
    public LatLng userLocation;
    public ClusterManager<MapMarkerItem> clusterManager;
    public MarkerInfoWindowAdapter infoWindowAdapter;
    /**
     * 1 shows the list; 2 to 4 show the map with different map types.
     */
    public int viewType;
    public MaterialToolbar toolbar;

    // Activity lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.directories);

        final ColorcatchApplication application = ColorcatchApplication.getInstance();
        // Without a last known location the map has no centre, so the screen closes at once
        // instead of opening.
        if (application.lastLocation != null) {

            Intent intent = getIntent();
            // Defaults to 1 when the caller passes nothing.
            companyType = intent.getIntExtra("companyType", 1);

            final DirectoriesActivity activity = DirectoriesActivity.this;

            toolbar = findViewById(R.id.directoriesMaterialAppBar);

            toolbar.setNavigationOnClickListener( v -> activity.onBackClicked(v) );

            // A companyType outside 1 to 4 leaves the toolbar title unchanged.
            if (companyType == 1) {
                toolbar.setTitle(getString(R.string.directories_retail_stores));
            } else if (companyType == 2) {
                toolbar.setTitle(getString(R.string.directories_painting_companies));
            } else if (companyType == 3) {
                toolbar.setTitle(getResources().getString(R.string.directories_architects));
            } else if (companyType == 4) {
                toolbar.setTitle(getResources().getString(R.string.directories_distributors));
            }

            findViewById(R.id.segment0).setOnClickListener( v -> activity.onSegment0Clicked(v) );
            findViewById(R.id.segment1).setOnClickListener( v -> activity.onSegment1Clicked(v) );
            findViewById(R.id.segment2).setOnClickListener( v -> activity.onSegment2Clicked(v) );
            findViewById(R.id.segment3).setOnClickListener( v -> activity.onSegment3Clicked(v) );

            // Inflate list on activity creation
            ViewStub listViewStub = findViewById(R.id.viewCompaniesByList);

            // The list is inflated eagerly because changeViewType always sets its visibility,
            // while the map stub is left for later.
            listContainer = listViewStub.inflate();

            // View type from storage
            viewType = intent.getIntExtra("actualViewType", 1);

            // View type from our bundle (this overrides all other data !)
            if ((viewType == 1) && (intent.getIntExtra("viewType", -1000) != -1000)) {
                viewType = intent.getIntExtra("viewType", -1000);
                // Clean up so the requested view type is only applied once
                intent.putExtra("viewType", -1000);
            }

            // Init the list
            final CompaniesListView listView = listContainer.findViewById(R.id.listViewCompanies);
            listView.setCompanyType(companyType);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The list position is used directly as the index into the application's list
                    // for companyType.
                    openCompanyDetails(position);
                }
            });

            // Sets visibility and button states, and starts loading the map when a map segment was
            // requested.
            changeViewType(viewType);
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 5432 is the request code passed by initMapIfPermitted. On a denial the map stays unset
        // and mapReady stays false, so the next switch to a map segment asks for the map again.
        if (requestCode == 5432) {
            if (permissions.length > 0 && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initMapIfPermitted();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Kept on the activity's intent rather than in outState; onCreate reads it back through
        // getIntent as actualViewType.
        getIntent().putExtra("actualViewType", viewType);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // Map methods

    @Override
    public void onInfoWindowClick(Marker marker) {

        // addClusterItems builds each cluster snippet as index;;address pieces, so the first piece
        // is the list index: "3;;..." opens item 3. A first piece that is not a number gives
        // -1000, and nothing opens.
        final String[] snippet = marker.getSnippet().split(";;");
        int selectedId;
        try {
            selectedId = Integer.parseInt(snippet[0]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            selectedId = -1000;
        }

        if (selectedId != -1000) {
            openCompanyDetails(selectedId);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        initMapIfPermitted();
    }

    public final void initMapIfPermitted() {
        final ColorcatchApplication application = ColorcatchApplication.getInstance();
        // Without fine-location permission the request is made and setup stops here;
        // onRequestPermissionsResult calls this method again once the user grants it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED) {
            mapReady = false;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 5432);
        } else {
            mapReady = true;
        }
        if (mapReady) {
            // The location dot and the my-location button stay off; the user's position is shown
            // by the marker added below instead.
            googleMap.setMyLocationEnabled(false);
            googleMap.setOnInfoWindowClickListener(this);
            googleMap.setOnMapClickListener(this);
            googleMap.setOnMapLoadedCallback(this);

            final UiSettings mapUiSettings = googleMap.getUiSettings();
            mapUiSettings.setZoomControlsEnabled(false);
            mapUiSettings.setMyLocationButtonEnabled(false);
            mapUiSettings.setCompassEnabled(false);

            // Relies on lastLocation, which onCreate required to be non-null.
            userLocation = new LatLng(application.lastLocation.getLatitude(), application.lastLocation.getLongitude());

            // Hue 210 degrees gives the user's own marker a colour of its own.
            googleMap.addMarker(new MarkerOptions()
                    .position(userLocation)
                    .icon(BitmapDescriptorFactory.defaultMarker(210.0F)));

            // The adapter and its inflated view are kept across repeated setups.
            if (infoWindowAdapter==null) {
                infoWindowAdapter = new MarkerInfoWindowAdapter(this);
            }

            // Camera placement and markers come first. refreshMapType then applies the mapType
            // that changeViewType chose before the map was ready.
            setupClusterManager();
            refreshMapType();
        }
    }

    public final void setupClusterManager() {
        // Position the map on the user's location.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                userLocation, 10));

        // Initialize the manager with the context and the map.
        // (Activity extends context, so we can pass 'this' in the constructor.)
        clusterManager = new ClusterManager<>(this, googleMap);

        // Point the map's listeners at the listeners implemented by the cluster
        // manager.
        googleMap.setOnCameraIdleListener(clusterManager);
        // Marker taps go to the cluster manager, so taps on clusters and on items are handled by
        // it rather than by the map.
        googleMap.setOnMarkerClickListener(clusterManager);

        // MarkerInfoWindowAdapter draws the info windows for item markers and also highlights the
        // tapped marker.
        clusterManager.getMarkerCollection().setInfoWindowAdapter(infoWindowAdapter);
        // The marker manager takes over the map's info-window clicks, so they are routed back here.
        clusterManager.getMarkerCollection().setOnInfoWindowClickListener(this);

        // Add cluster items (markers) to the cluster manager.
        addClusterItems();
    }

    public final void addClusterItems() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Starting the bounds with the user guarantees at least one point, so build() below never
        // sees an empty builder, even when the list is empty.
        builder.include(userLocation);
        List<SellingPoint> completeList = new ArrayList<>();

        // Must pick the same list as openCompanyDetails, since the index stored in each snippet is
        // resolved against it.
        if (companyType == 1) {
            completeList = ColorcatchApplication.getInstance().sellingPointsSecondary;
        } else if (companyType == 2) {
            completeList = ColorcatchApplication.getInstance().sellingPointsDirectory;
        } else if (companyType == 3) {
            completeList = ColorcatchApplication.getInstance().sellingPointsTertiary;
        } else if (companyType == 4) {
            completeList = ColorcatchApplication.getInstance().sellingPointsDirectory;
        }
        int builderSize = 0;
        for (int i = 0; i < completeList.size(); i++) {
            SellingPoint sellingPoint = completeList.get(i);
            final MapMarkerItem markerItem = new MapMarkerItem(sellingPoint.coordinateLat, sellingPoint.coordinateLong);
            // The snippet starts with the item's list index, followed by the ;;-separated address
            // pieces that renderInfoWindow and onInfoWindowClick split back apart.
            markerItem.setTitleAndSnippet(sellingPoint.getDisplayName(), completeList.indexOf(sellingPoint) + ";;" + sellingPoint.getAddressSnippet());
            clusterManager.addItem(markerItem);
            // The first 10 always count; later ones only when known, closer than 50 and among the first 20
            if (i < 10 || (sellingPoint.locationDistance != 0 && sellingPoint.locationDistance < 50 && i < 20)) {
                new StringBuilder().append("Location distance = ").append(sellingPoint.locationDistance)
                        .append(" for location ").append(sellingPoint.getFullAddress());
                // Example: item 12 at distance 30 counts, item 12 at distance 0 or 60 does not,
                // and item 25 never does, so only these points shape the starting camera.
                builder.include(new LatLng(sellingPoint.coordinateLat, sellingPoint.coordinateLong));
                builderSize++;
            }
        }
        // setMapDefaultZoom reads this once the map has finished loading.
        bounds = builder.build();
    }

    @Override
    public void onMapLoaded() {
        // newLatLngBounds without a size needs the map laid out, so the bounds zoom waits for this
        // callback rather than running in setupClusterManager.
        setMapDefaultZoom(null);
    }

    /**
     * Takes a View so it can serve as a click handler too. 100 is the padding in pixels around the
     * bounds.
     */
    public void setMapDefaultZoom(View v) {
        if (googleMap != null && bounds != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map restores the highlighted marker's opacity and closes its info window.
        if (infoWindowAdapter.lastMarker!=null) {
            infoWindowAdapter.lastMarker.setAlpha(1.0f);
            infoWindowAdapter.lastMarker.hideInfoWindow();
        }
    }

    // Main methods

    public final void changeViewType(int newType) {
        // The map view is inflated the first time a map segment is chosen and reused after that.
        if (newType!=1 && mapContainer==null) {
            // Inflate on demand
            ViewStub mapViewStub = findViewById(R.id.viewCompaniesByMap);
            mapContainer = mapViewStub.inflate();
        }

        // INVISIBLE hides each view while keeping its layout.
        listContainer.setVisibility(newType==1 ? View.VISIBLE : View.INVISIBLE);
        if (mapContainer!=null) {
            mapContainer.setVisibility(newType==1 ? View.INVISIBLE : View.VISIBLE);
        }

        // Example: segment 3 gives newType 3 and mapType 2, satellite; the list case keeps the
        // last map type.
        switch (newType) {
            case 2:
                mapType = 1;
                break;
            case 3:
                mapType = 2;
                break;
            case 4:
                mapType = 4;
                break;
            case 1:
            default:
                // Do nothing
                break;
        }

        if (!mapReady && newType!=1) {
            int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());

            // 0 is ConnectionResult.SUCCESS; any other status makes Play services show its own
            // error dialog.
            if (status == 0) {
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
                // onMapReady follows asynchronously. While the map is not ready, as after a
                // refused permission, each switch to a map segment requests it again.
                mapFragment.getMapAsync(this);
            } else {
                GoogleApiAvailability.getInstance().getErrorDialog(this, status, 1290).show();
            }
        } else if (mapReady && newType!=1) {
            refreshMapType();
        }
        updateSegmentButtons(newType);

        // Stored last, so onSaveInstanceState records the view type that is now showing.
        this.viewType = newType;
    }

    public final void updateSegmentButtons(int activeTypeState) {
        final int unselectedColor = ColorScale.getColor(R.color.segment_text_unselected_color);
        final int selectedColor = ColorScale.getColor(R.color.segment_text_selected_color);

        final Button b0 = findViewById(R.id.segment0);
        final Button b1 = findViewById(R.id.segment1);
        final Button b2 = findViewById(R.id.segment2);
        final Button b3 = findViewById(R.id.segment3);

        // Exactly one button is selected for values 1 to 4; any other value clears all four.
        b0.setSelected(activeTypeState==1);
        b1.setSelected(activeTypeState==2);
        b2.setSelected(activeTypeState==3);
        b3.setSelected(activeTypeState==4);

        // Text colours change only when the tint_tab_icon resource is true; otherwise only the
        // selected state marks the active button.
        if (getResources().getBoolean(R.bool.tint_tab_icon)) {
            b0.setTextColor(activeTypeState==1?selectedColor:unselectedColor);
            b1.setTextColor(activeTypeState==2?selectedColor:unselectedColor);
            b2.setTextColor(activeTypeState==3?selectedColor:unselectedColor);
            b3.setTextColor(activeTypeState==4?selectedColor:unselectedColor);
        }
    }

    public final void refreshMapType() {
        if (mapReady) {
            // Skipped until the map is ready; initMapIfPermitted calls this again to apply a type
            // chosen earlier.
            googleMap.setMapType(mapType);
        }
    }

    public void openCompanyDetails(int selectedCompanyID) {

        SellingPoint companyInfos = null;

        // selectedCompanyID indexes the same list that addClusterItems uses; for a companyType
        // outside 1 to 4, nothing opens.
        if (companyType == 1) {
            companyInfos = ColorcatchApplication.getInstance().sellingPointsSecondary.get(selectedCompanyID);
        } else if (companyType == 2) {
            companyInfos = ColorcatchApplication.getInstance().sellingPointsDirectory.get(selectedCompanyID);
        } else if (companyType == 3) {
            companyInfos = ColorcatchApplication.getInstance().sellingPointsTertiary.get(selectedCompanyID);
        } else if (companyType == 4) {
            companyInfos = ColorcatchApplication.getInstance().sellingPointsDirectory.get(selectedCompanyID);
        }

        if (companyInfos != null) {
            Intent openCompany = new Intent(this, CompanyActivity.class);
            Bundle b = new Bundle();
            b.putInt("companyType", companyType);
            // SellingPoint is Serializable, so the whole record travels in the extras together
            // with companyType.
            b.putSerializable("company", companyInfos);
            openCompany.putExtras(b);
            startActivity(openCompany);
        }
    }

    // Click events

    private void onBackClicked(View v) {
        this.finish();
    }

    private void onSegment0Clicked(View v) {
        changeViewType(1);
    }

    private void onSegment1Clicked(View v) {
        changeViewType(2);
    }

    private void onSegment2Clicked(View v) {
        changeViewType(3);
    }

    private void onSegment3Clicked(View v) {
        changeViewType(4);
    }

    /**
     * Keeps one inflated view for every info window and remembers the last marker it drew, so that
     * marker's highlight can be undone.
     */
    public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        public Marker lastMarker;
        public final DirectoriesActivity activity;
        public final View infoWindowView;

        @Override
        public View getInfoWindow(Marker m) {
            // Returning null keeps the map's default window frame and makes the map ask
            // getInfoContents for the contents.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Rendering happens before the title test, so even a marker with no title is
            // highlighted and becomes lastMarker; returning null for it lets the map use its
            // default contents.
            renderInfoWindow(marker, infoWindowView);

            String title = marker.getTitle();
            if (title == null) {
                return null;
            }

            return infoWindowView;
        }

        // Main routines

        public final void renderInfoWindow(Marker marker, View view) {
            // Reset last marker
            if (lastMarker!=null) {
                lastMarker.setAlpha(1.0f);
            }

            // Focus the current
            marker.setAlpha(0.6f);
            // onMapClick and the next render both use this to restore full opacity.
            lastMarker = marker;

            final ImageView badge = view.findViewById(R.id.badge);
            badge.setImageResource(0);

            final String title = marker.getTitle();
            final TextView titleUi = view.findViewById(R.id.title);

            if (title != null) {
                titleUi.setText(title);
            } else {
                titleUi.setText("");
            }

            final String snippet = marker.getSnippet();
            final TextView snippetUi1 = view.findViewById(R.id.snippetLine1);
            final TextView snippetUi2 = view.findViewById(R.id.snippetLine2);
            final TextView snippetUi3 = view.findViewById(R.id.snippetLine3);

            if (snippet != null && snippet.length() > 1) {
                // parts[0] is the list index and the later parts are address pieces; for example
                // "3;;A;;B;;C" fills all three lines with A, B and C and offers details for item
                // 3.
                final String[] parts = snippet.split(";;");

                snippetUi1.setText(parts[1]);
                if (parts.length > 3) {
                    snippetUi2.setText(parts[2]);
                    snippetUi3.setText(parts[3]);
                } else if (parts.length > 2) {
                    snippetUi2.setText(parts[2]);
                    snippetUi3.setText("");
                } else {
                    snippetUi2.setText("");
                    snippetUi3.setText("");
                }
                // The snackbar repeats the title and adds an action built from the activity, the
                // index in parts[0] and companyType.
                Snackbar
                        .make(findViewById(R.id.directories_layout), marker.getTitle(), Snackbar.LENGTH_LONG)
                        .setAction( R.string.dialog_see_details, new SellingPointClickListener(this.activity, Integer.parseInt(parts[0]), companyType) )
                        .show()
                        ;
            } else {
                snippetUi1.setText("");
                snippetUi2.setText("");
                snippetUi3.setText("");
            }
        }

        public MarkerInfoWindowAdapter(DirectoriesActivity activity) {
            this.activity = activity;
            // Inflated once with no parent and reused for every marker.
            infoWindowView = activity.getLayoutInflater().inflate(R.layout.custom_info_window, null);
        }
    }
}
