package com.obsatro.pnd.maplibtestapp;

import android.app.Activity;
import android.app.Application;
import android.view.ViewTreeObserver;

import com.obsatro.navkit.map.Layer;
import com.obsatro.navkit.map.MapHolder;
import com.obsatro.navkit.map.NavKitEngine;
import com.obsatro.pnd.maplib.GeoPoint;
import com.obsatro.pnd.maplib.MapController;
import com.obsatro.pnd.maplib.MapHost;
import com.obsatro.pnd.maplib.MapView;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Joins a test to a screen's map as the GL thread and the app do, and reads what the map handed
 * the engine stand-in where no navkit proxy exposes it: the holder behind the map view (the Michi
 * controller keeps it package-private), and the stand-in's own state.
 */
final class Engine {

    private Engine() {
    }

    /**
     * From now on gives the map view of each screen that comes up its surface once the screen is
     * laid out, as the GL thread does, so the map has its size before it connects.
     */
    static void showSurfacesOnLayout() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(
                (Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(Engine.class.getClassLoader(),
                        new Class<?>[] {Application.ActivityLifecycleCallbacks.class}, (proxy, method, args) -> {
                            final MapView view = method.getName().equals("onActivityResumed")
                                    ? ((Activity) args[0]).findViewById(R.id.mapview) : null;
                            if (view != null) {
                                view.getViewTreeObserver().addOnGlobalLayoutListener(
                                        new ViewTreeObserver.OnGlobalLayoutListener() {
                                            @Override
                                            public void onGlobalLayout() {
                                                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                MapHost.showSurface(view);
                                            }
                                        });
                            }
                            return null;
                        }));
    }

    /**
     * @return The objects on the native layer the controller's renderable layer draws into, in
     * drawing order (bottom first). That layer is private to the layer's strategy, and no proxy
     * lists a layer's objects, so both are read by reflection.
     */
    static List<NavKitEngine.Item> drawn(final MapController controller) {
        final Layer layer = field(field(controller.getRenderableLayer(), "mRenderableLayerStrategy"), "mLayer");
        return new ArrayList<>(Engine.<List<NavKitEngine.Item>>field(
                NavKitEngine.get(Layer.getCPtr(layer), NavKitEngine.LayerState.class), "items"));
    }

    /**
     * @return The drawn object through exactly these points, or null.
     */
    static NavKitEngine.Item shape(final List<NavKitEngine.Item> drawn, final List<GeoPoint> points) {
        for (final NavKitEngine.Item item : drawn) {
            boolean same = item.coords.size() == points.size();
            for (int i = 0; same && i < points.size(); i++) {
                same = item.coords.get(i).lat == points.get(i).getLatitude()
                        && item.coords.get(i).lon == points.get(i).getLongitude();
            }
            if (same) {
                return item;
            }
        }
        return null;
    }

    static MapHolder holder(final MapView view) throws ReflectiveOperationException {
        final Object controller = field(view, "mMapController");
        final Method getHolder = controller.getClass().getDeclaredMethod("getHolder");
        getHolder.setAccessible(true);
        return (MapHolder) getHolder.invoke(controller);
    }

    /** A field of the stand-in's map state, such as its extension ids. */
    static <T> T state(final MapHolder holder, final String name) {
        return field(NavKitEngine.map(MapHolder.getCPtr(holder)), name);
    }

    /** The map objects of that kind ("marker", "line") on shown layers, bottom to top. */
    static List<NavKitEngine.Item> items(final MapHolder holder, final String kind) {
        final List<NavKitEngine.Item> items = new ArrayList<>();
        collect(state(holder, "root"), kind, items);
        return items;
    }

    /** The place of the first item whose first coordinate is the point, or -1. */
    static int indexAt(final List<NavKitEngine.Item> items, final GeoPoint point) {
        for (int i = 0; i < items.size(); i++) {
            if (Math.abs(items.get(i).coords.get(0).lat - point.getLatitude()) < 1e-9
                    && Math.abs(items.get(i).coords.get(0).lon - point.getLongitude()) < 1e-9) {
                return i;
            }
        }
        return -1;
    }

    private static void collect(final Object layer, final String kind, final List<NavKitEngine.Item> items) {
        if (Engine.<Boolean>field(layer, "visible")) {
            for (final NavKitEngine.Item item : Engine.<List<NavKitEngine.Item>>field(layer, "items")) {
                if (item.kind.equals(kind)) {
                    items.add(item);
                }
            }
            for (final Object sub : Engine.<List<?>>field(layer, "layers")) {
                collect(sub, kind, items);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(final Object object, final String name) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                final Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(object);
            } catch (NoSuchFieldException e) {
                // Declared further up.
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("No field " + name);
    }
}
