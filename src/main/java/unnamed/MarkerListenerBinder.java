/*
 * Routes map marker events to per-group listeners. Markers are added through a MarkerCollection,
 * which records them in the registry inherited from MapObjectRegistry. bindListeners registers
 * this one binder with the map as the handler for marker clicks, info windows and drags. Each
 * callback looks up the collection that owns the marker in collectionsByObject and forwards the
 * event to that collection's listener of the matching kind. When the marker has no collection, or
 * the collection has no such listener, the callback does nothing or returns false or null.
 */
package unnamed;

import android.view.View;

import com.google.android.gms.maps.model.MarkerOptions;

public class MarkerListenerBinder extends MapObjectRegistry<MapMarker, MarkerListenerBinder.MarkerCollection> implements MapHandle.InfoWindowClickListener, MapHandle.MarkerClickHandledListener, MapHandle.MarkerDragListener, MapHandle.InfoWindowProvider, MapHandle.MarkerClickListener {

    /**
     * Inner class, so each collection is bound to its enclosing binder and adds markers to that
     * binder's map; every listener stays null until it is assigned.
     */
    public class MarkerCollection extends MapObjectRegistry.Collection {

        public MapHandle.InfoWindowProvider infoWindowAdapter;
        public MapHandle.InfoWindowClickListener infoWindowClickListener;
        public MapHandle.MarkerClickListener markerClickListener;
        public MapHandle.MarkerClickHandledListener markerClickHandledListener;
        /**
         * Unlike the other listeners it has no setter here, so it is assigned through the public
         * field; one listener receives all three drag phases.
         */
        public MapHandle.MarkerDragListener markerDragListener;

        /**
         * Creates the marker on the map first, then add records it in this collection; the
         * callbacks below only reach markers that collectionsByObject maps to a collection.
         */
        public MapMarker addMarker(MarkerOptions markerOptions) {
            MapMarker marker = MarkerListenerBinder.this.map.addMarker(markerOptions);
            add(marker);
            return marker;
        }

        /**
         * These static accessors take the collection explicitly and return the raw field, which
         * may be null.
         */
        public static MapHandle.InfoWindowProvider getInfoWindowAdapter(MarkerCollection markerCollection) {
            return markerCollection.infoWindowAdapter;
        }

        public static MapHandle.InfoWindowClickListener getInfoWindowClickListener(MarkerCollection markerCollection) {
            return markerCollection.infoWindowClickListener;
        }

        public static MapHandle.MarkerClickListener getMarkerClickListener(MarkerCollection markerCollection) {
            return markerCollection.markerClickListener;
        }

        public static MapHandle.MarkerClickHandledListener getMarkerClickHandledListener(MarkerCollection markerCollection) {
            return markerCollection.markerClickHandledListener;
        }

        public static MapHandle.MarkerDragListener getMarkerDragListener(MarkerCollection markerCollection) {
            return markerCollection.markerDragListener;
        }

        public void setInfoWindowAdapter(MapHandle.InfoWindowProvider adapter) {
            this.infoWindowAdapter = adapter;
        }

        public void setInfoWindowClickListener(MapHandle.InfoWindowClickListener listener) {
            this.infoWindowClickListener = listener;
        }

        public void setMarkerClickListener(MapHandle.MarkerClickListener listener) {
            this.markerClickListener = listener;
        }

        public void setMarkerClickHandledListener(MapHandle.MarkerClickHandledListener listener) {
            this.markerClickHandledListener = listener;
        }
    }

    /**
     * Returns a new empty collection with no listeners set.
     */
    public MarkerCollection createCollection() {
        return new MarkerCollection();
    }

    @Override
    public void onMarkerClick(MapMarker marker) {
        // The lookup gives null for markers that were not added through a collection, and then the
        // click is ignored.
        MarkerCollection markerCollection = collectionsByObject.get(marker);
        if (markerCollection != null && MarkerCollection.getMarkerClickListener(markerCollection) != null) {
            MarkerCollection.getMarkerClickListener(markerCollection).onMarkerClick(marker);
        }
    }

    @Override
    public void onInfoWindowClick(MapMarker marker) {
        MarkerCollection markerCollection = collectionsByObject.get(marker);
        if (markerCollection != null && MarkerCollection.getInfoWindowClickListener(markerCollection) != null) {
            MarkerCollection.getInfoWindowClickListener(markerCollection).onInfoWindowClick(marker);
        }
    }

    /**
     * Without a collection or handler this returns false; otherwise the handler's boolean is
     * passed straight back to the map.
     */
    @Override
    public boolean onMarkerClickHandled(MapMarker marker) {
        MarkerCollection markerCollection = collectionsByObject.get(marker);
        if (markerCollection == null || MarkerCollection.getMarkerClickHandledListener(markerCollection) == null) {
            return false;
        }
        return MarkerCollection.getMarkerClickHandledListener(markerCollection).onMarkerClickHandled(marker);
    }

    /**
     * getInfoWindow and getInfoContents share one adapter, and both return null when there is no
     * collection or adapter.
     */
    @Override
    public View getInfoWindow(MapMarker marker) {
        MarkerCollection markerCollection = collectionsByObject.get(marker);
        if (markerCollection != null && MarkerCollection.getInfoWindowAdapter(markerCollection) != null) {
            return MarkerCollection.getInfoWindowAdapter(markerCollection).getInfoWindow(marker);
        }
        return null;
    }

    @Override
    public View getInfoContents(MapMarker marker) {
        MarkerCollection markerCollection = collectionsByObject.get(marker);
        if (markerCollection != null && MarkerCollection.getInfoWindowAdapter(markerCollection) != null) {
            return MarkerCollection.getInfoWindowAdapter(markerCollection).getInfoContents(marker);
        }
        return null;
    }

    /**
     * All three drag callbacks follow the same guard and forward to the collection's single
     * markerDragListener.
     */
    @Override
    public void onMarkerDragEnd(MapMarker marker) {
        MarkerCollection markerCollection = collectionsByObject.get(marker);
        if (!(markerCollection == null || MarkerCollection.getMarkerDragListener(markerCollection) == null)) {
            MarkerCollection.getMarkerDragListener(markerCollection).onMarkerDragEnd(marker);
        }
    }

    @Override
    public void onMarkerDrag(MapMarker marker) {
        MarkerCollection markerCollection = collectionsByObject.get(marker);
        if (!(markerCollection == null || MarkerCollection.getMarkerDragListener(markerCollection) == null)) {
            MarkerCollection.getMarkerDragListener(markerCollection).onMarkerDrag(marker);
        }
    }

    @Override
    public void onMarkerDragStart(MapMarker marker) {
        MarkerCollection markerCollection = collectionsByObject.get(marker);
        if (!(markerCollection == null || MarkerCollection.getMarkerDragListener(markerCollection) == null)) {
            MarkerCollection.getMarkerDragListener(markerCollection).onMarkerDragStart(marker);
        }
    }

    public MarkerListenerBinder(MapHandle googleMap) {
        super(googleMap);
    }

    /**
     * With a null map no listener is registered; otherwise this binder takes all five roles on the
     * map.
     */
    @Override
    public void bindListeners() {
        if (map != null) {
            map.setInfoWindowClickListener(this);
            map.setMarkerClickListener(this);
            map.setMarkerClickHandledListener(this);
            map.setMarkerDragListener(this);
            map.setInfoWindowProvider(this);
        }
    }

    /**
     * Only asks the marker to remove itself; collectionsByObject is not changed here.
     */
    @Override
    public void removeMarker(MapMarker marker) {
        marker.remove();
    }
}
