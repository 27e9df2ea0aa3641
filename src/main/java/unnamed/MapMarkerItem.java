/*
 * Map cluster item holding a position fixed at construction plus an optional title and snippet.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 *  Marker Item
 */
public class MapMarkerItem implements ClusterItem {
        /**
         * Both stay null until setTitleAndSnippet is called, and the getters return them as they
         * are.
         */
        public String title, snippet;
        public final LatLng position;

    public MapMarkerItem(double lat, double lng) {
        position = new LatLng(lat, lng);
    }

    public void setTitleAndSnippet(String title, String text) {
        this.title = title;
        this.snippet = text;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
