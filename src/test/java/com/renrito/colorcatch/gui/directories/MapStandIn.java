/*
 * Every delegate the Maps classes ask for is a java.lang.reflect.Proxy backed by one MapStandIn
 * instance, so all their calls end in invoke, which branches on the declaring interface: Object
 * methods, the two factory delegates, the projection, markers (zzx) and the map itself. Factory
 * calls come back as wrapped {method, arguments} arrays that moveCamera unwraps and records.
 * Marker properties live in per-marker maps keyed by proxy identity, and listeners are kept under
 * the name of the setter that registered them. Callbacks (map ready, map loaded, camera idle) are
 * posted to the main looper, so they run only after the triggering call returns and the test lets
 * that looper run. Tests read results through last, markers, cameraMoves, listeners and state, and
 * drive touches with tap and tapInfoWindow.
 */
package com.renrito.colorcatch.gui.directories;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzx;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzad;
import com.google.android.gms.maps.internal.zzan;
import com.google.android.gms.maps.internal.zzat;
import com.google.android.gms.maps.internal.zzi;
import com.google.android.gms.maps.internal.zzp;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' map engine, which is absent here (it renders the map and
 * hands out the GoogleMap). Two Robolectric shadows report Play services as available and make
 * SupportMapFragment.getMapAsync deliver the real GoogleMap of play-services-maps 18.0.2 over this
 * plain delegate (java.lang.reflect.Proxy of its delegate interfaces, names as in 18.0.2). It draws
 * nothing: it keeps the markers added and the camera moves, and calls the map's listeners as the
 * engine does (map loaded once, camera idle after each move; a marker tap goes to the click
 * listener, then opens the info window from the adapter). Tests register it with
 * {@code @Config(shadows = {MapStandIn.Availability.class, MapStandIn.MapFragment.class})}.
 */
public final class MapStandIn implements InvocationHandler {
    /** The map last handed out by getMapAsync. */
    public static MapStandIn last;

    /** The markers on the map (marker delegates), in the order they were added. */
    public final List<Object> markers = new ArrayList<>();
    /** The camera updates (moveCamera, animateCamera), each as {factory method, its arguments}. */
    public final List<Object[]> cameraMoves = new ArrayList<>();
    /**
     * Each listener is stored under the name of the map method that set it, for example
     * "setOnMarkerClickListener"; setting null stores null, which reads the same as never set.
     */
    public final Map<String, Object> listeners = new HashMap<>();
    /**
     * Starts at 1, GoogleMap.MAP_TYPE_NORMAL, and changes only through setMapType.
     */
    public int mapType = 1;
    /**
     * Keyed by reference, so a lookup never goes through the proxy's own equals or hashCode.
     */
    private final Map<Object, Map<String, Object>> markerStates = new IdentityHashMap<>();
    /**
     * The camera starts at (0, 0), zoom 2; only bounds and newLatLngZoom updates change it.
     */
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);

    /** Marker delegate methods (obfuscated in 18.0.2): getter or setter of a marker property. */
    private static final Map<String, String> MARKER = new HashMap<>();
    static {
        // Read in triples: two delegate method names, then the state key both map to; at i = 0,
        // zzl and zzy both map to title. marker() treats a call without arguments as a read and
        // one with arguments as a write, so which name of the pair is the getter never matters.
        String[] names = {"zzl", "zzy", "title", "zzk", "zzw", "snippet", "zzi", "zzu", "position",
                "zzd", "zzo", "alpha", "zzG", "zzz", "visible", "zzF", "zzF", "shown"};
        // The step of 3 needs the array length to be a multiple of 3; the last triple repeats zzF,
        // so it maps to shown once.
        for (int i = 0; i < names.length; i += 3) {
            MARKER.put(names[i], names[i + 2]);
            MARKER.put(names[i + 1], names[i + 2]);
        }
    }

    @Implements(GoogleApiAvailability.class)
    public static class Availability {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // 0 is ConnectionResult.SUCCESS, returned whatever the context.
            return 0;
        }
    }

    @Implements(SupportMapFragment.class)
    public static class MapFragment {
        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            // Each call replaces last with a new instance, so markers, moves and listeners of an
            // earlier map are no longer reachable through last.
            last = new MapStandIn();
            // The factories get proxies of the same new instance, so the updates and descriptors
            // they build come back through invoke, which is how moveCamera and addMarker can
            // unwrap them.
            CameraUpdateFactory.zza(last.proxy(ICameraUpdateFactoryDelegate.class));
            BitmapDescriptorFactory.zza(last.proxy(com.google.android.gms.internal.maps.zzi.class));
            GoogleMap map = new GoogleMap(last.proxy(IGoogleMapDelegate.class));
            // Posted rather than called, so onMapReady runs on the main looper only after
            // getMapAsync has returned.
            post(() -> callback.onMapReady(map));
        }
    }

    private static void post(Runnable r) {
        // All posts go to the main looper's queue, so callbacks run in the order their causes
        // happened.
        new Handler(Looper.getMainLooper()).post(r);
    }

    private <T> T proxy(Class<T> type) {
        // Every proxy uses this instance as its handler, so the map, its markers, the projection
        // and the factories all share one state.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
    }

    public Map<String, Object> state(Object marker) {
        // Returns null for any object that addMarker did not create.
        return markerStates.get(marker);
    }

    /** A user's tap on the marker: the click listener, then (unless it consumed it) the info window. */
    public void tap(Object marker) throws Exception {
        // zzb's boolean tells whether the listener consumed the tap; with no listener, or when it
        // returns false, the info window opens.
        zzat listener = (zzat) listeners.get("setOnMarkerClickListener");
        if (listener == null || !listener.zzb((zzx) marker)) {
            showInfoWindow(marker);
        }
    }

    /** A user's tap on the marker's open info window. */
    public void tapInfoWindow(Object marker) throws Exception {
        ((zzad) listeners.get("setOnInfoWindowClickListener")).zzb((zzx) marker);
    }

    private void showInfoWindow(Object marker) throws Exception {
        zzi adapter = (zzi) listeners.get("setInfoWindowAdapter");
        // The adapter's zzc is asked first and zzb only when zzc gives no view; with no adapter
        // the view stays null.
        Object view = adapter == null ? null : ObjectWrapper.unwrap(adapter.zzc((zzx) marker));
        if (view == null && adapter != null) {
            view = ObjectWrapper.unwrap(adapter.zzb((zzx) marker));
        }
        // The marker must come from addMarker, since its state map is written without a null
        // check; the marker is shown even when no view was made.
        markerStates.get(marker).put("infoWindow", view);
        markerStates.get(marker).put("shown", true);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        Class<?> type = method.getDeclaringClass();
        if (type == Object.class) {
            // equals is by reference and hashCode is the identity hash; toString returns the
            // simple name of Object, that is "Object".
            return name.equals("equals") ? proxy == args[0]
                    : name.equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
        } else if (type == ICameraUpdateFactoryDelegate.class || type == com.google.android.gms.internal.maps.zzi.class) {
            // The method name goes first, then the arguments: newLatLngZoom(p, 12f) is returned
            // wrapped as {"newLatLngZoom", p, 12f}, and a method without arguments yields a
            // one-element array.
            List<Object> update = new ArrayList<>();
            update.add(name);
            if (args != null) {
                update.addAll(java.util.Arrays.asList(args));
            }
            return ObjectWrapper.wrap(update.toArray());
        } else if (type == IProjectionDelegate.class && name.equals("getVisibleRegion")) {
            // The visible region always covers latitudes -85 to 85 and every longitude, whatever
            // the camera, with near corners at -85 and far corners at 85.
            LatLngBounds world = new LatLngBounds(new LatLng(-85, -180), new LatLng(85, 180));
            return new VisibleRegion(world.southwest, new LatLng(-85, 180), new LatLng(85, -180), world.northeast, world);
        }
        // Settings, projection methods other than getVisibleRegion, and map or marker methods that
        // are not handled all give null here.
        Object result = type == zzx.class ? marker(proxy, name, args)
                : type == IGoogleMapDelegate.class ? map(name, args) : null;
        // Proxy cannot return null from a method with a primitive return type, since unboxing it
        // would throw, so null becomes false, 0 or 0f for those types.
        return result == null ? defaultValue(method.getReturnType()) : result;
    }

    private Object map(String name, Object[] args) {
        if (name.equals("addMarker")) {
            // The options are copied into the state map at once, so later changes to the options
            // object do not reach the marker.
            MarkerOptions options = (MarkerOptions) args[0];
            zzx marker = proxy(zzx.class);
            Map<String, Object> state = new HashMap<>();
            state.put("title", options.getTitle());
            state.put("snippet", options.getSnippet());
            state.put("position", options.getPosition());
            state.put("alpha", options.getAlpha());
            state.put("visible", options.isVisible());
            state.put("shown", false);
            // The icon kept is whatever the descriptor wraps; for a descriptor built through the
            // factory proxy that is the {method, arguments} array made by invoke.
            state.put("icon", options.getIcon() == null ? null : ObjectWrapper.unwrap(options.getIcon().zza()));
            markerStates.put(marker, state);
            markers.add(marker);
            return marker;
        } else if (name.equals("moveCamera") || name.startsWith("animateCamera")) {
            // For newLatLngBounds(b, 50) this is {"newLatLngBounds", b, 50}: update[1] is the
            // bounds, so the camera moves to b's centre and keeps its zoom.
            Object[] update = ObjectWrapper.unwrap((com.google.android.gms.dynamic.IObjectWrapper) args[0]);
            cameraMoves.add(update);
            if (update[1] instanceof LatLngBounds) {
                camera = CameraPosition.fromLatLngZoom(((LatLngBounds) update[1]).getCenter(), camera.zoom);
            } else if (update[0].equals("newLatLngZoom")) {
                camera = CameraPosition.fromLatLngZoom((LatLng) update[1], (Float) update[2]);
            }
            // One idle call is posted per move, so n moves give n idle callbacks once the looper
            // runs.
            post(() -> {
                try {
                    // The listener is looked up when the post runs, not when the camera moved, so
                    // one registered in between is still called.
                    if (listeners.get("setOnCameraIdleListener") != null) {
                        ((zzp) listeners.get("setOnCameraIdleListener")).zzb();
                    }
                } catch (Exception e) {
                    // A Runnable cannot throw a checked exception, so a failing listener is
                    // rethrown unchecked to fail the test.
                    throw new AssertionError(e);
                }
            });
        } else if (name.equals("getCameraPosition")) {
            return camera;
        } else if (name.equals("getProjection")) {
            // Each call returns a new proxy; it has no state of its own, only the fixed visible
            // region.
            return proxy(IProjectionDelegate.class);
        } else if (name.equals("getUiSettings")) {
            return proxy(IUiSettingsDelegate.class);
        } else if (name.equals("setMapType")) {
            // The value is stored as given, without a range check.
            mapType = (Integer) args[0];
        } else if (name.equals("getMapType")) {
            return mapType;
        } else if (name.startsWith("setOn") || name.equals("setInfoWindowAdapter")) {
            // A second registration under the same name replaces the first.
            listeners.put(name, args[0]);
            // The load callback runs once per non-null registration, after the registering call
            // returns.
            if (name.equals("setOnMapLoadedCallback") && args[0] != null) {
                post(() -> {
                    try {
                        ((zzan) args[0]).zzb();
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                });
            }
        }
        return null;
    }

    private Object marker(Object marker, String name, Object[] args) throws Exception {
        // Null for a marker not made by addMarker, so only the branches that skip state work for
        // such an object.
        Map<String, Object> state = markerStates.get(marker);
        if (name.equals("zzB")) {
            showInfoWindow(marker);
        } else if (name.equals("zzn")) {
            // Only the list entry goes; the state map stays, so state(marker) still answers after
            // removal.
            markers.remove(marker);
        } else if (name.equals("zzC")) {
            // Equality is by reference, matching the Object equals handled in invoke.
            return marker == args[0];
        } else if (name.equals("zzg")) {
            return System.identityHashCode(marker);
        } else if (name.equals("zzm")) {
            // Hiding clears shown but leaves the stored info window view in place.
            state.put("shown", false);
        } else if (MARKER.containsKey(name)) {
            // No arguments means a read of the mapped key; otherwise the first argument is written
            // under it.
            if (args == null) {
                return state.get(MARKER.get(name));
            }
            state.put(MARKER.get(name), args[0]);
        }
        return null;
    }

    /**
     * Only boolean, int and float are covered; every other return type gets null.
     */
    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        } else if (type == int.class) {
            return 0;
        } else if (type == float.class) {
            return 0f;
        }
        return null;
    }
}
