package unnamed;

import android.view.View;
import com.google.android.gms.maps.model.MarkerOptions;

/** Stand-in for the map (GoogleMap) as MarkerListenerBinder names it, with its listener interfaces; only the members the copies in unnamed use. */
public interface MapHandle {
    MapMarker addMarker(MarkerOptions options);

    void setInfoWindowClickListener(InfoWindowClickListener listener);

    void setMarkerClickListener(MarkerClickListener listener);

    void setMarkerClickHandledListener(MarkerClickHandledListener listener);

    void setMarkerDragListener(MarkerDragListener listener);

    void setInfoWindowProvider(InfoWindowProvider provider);

    interface InfoWindowClickListener {
        void onInfoWindowClick(MapMarker marker);
    }

    interface MarkerClickListener {
        /**
         * Returns nothing, unlike the GoogleMap OnMarkerClickListener, whose boolean result tells
         * the map whether the click was consumed.
         */
        void onMarkerClick(MapMarker marker);
    }

    interface MarkerClickHandledListener {
        boolean onMarkerClickHandled(MapMarker marker);
    }

    interface MarkerDragListener {
        void onMarkerDragStart(MapMarker marker);

        void onMarkerDrag(MapMarker marker);

        void onMarkerDragEnd(MapMarker marker);
    }

    interface InfoWindowProvider {
        View getInfoWindow(MapMarker marker);

        View getInfoContents(MapMarker marker);
    }
}
