package com.obsatro.pnd.maplibtestapp;

import com.obsatro.navkit.map.MapHolder;
import com.obsatro.navkit.map.NavKitEngine;
import com.obsatro.pnd.maplib.GeoPoint;
import com.obsatro.pnd.maplib.MapView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads what a screen's map handed the engine stand-in: the holder behind the map view (the
 * Michi controller keeps it package-private), and the stand-in's own state where no proxy
 * exposes it.
 */
final class Engine {

    private Engine() {
    }

    static MapHolder holder(final MapView view) throws ReflectiveOperationException {
        final Object controller = field(view, "mMapController");
        final Method getHolder = controller.getClass().getDeclaredMethod("getHolder");
        getHolder.setAccessible(true);
        return (MapHolder) getHolder.invoke(controller);
    }

    /** A field of the stand-in's map state, such as its extension ids. */
    static <T> T state(final MapHolder holder, final String name) throws ReflectiveOperationException {
        return field(NavKitEngine.map(MapHolder.getCPtr(holder)), name);
    }

    /** The map objects of that kind ("marker", "line") on shown layers, bottom to top. */
    static List<NavKitEngine.Item> items(final MapHolder holder, final String kind) throws ReflectiveOperationException {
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

    private static void collect(final Object layer, final String kind, final List<NavKitEngine.Item> items)
            throws ReflectiveOperationException {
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
    private static <T> T field(final Object object, final String name) throws ReflectiveOperationException {
        for (Class<?> type = object.getClass(); ; type = type.getSuperclass()) {
            try {
                final Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(object);
            } catch (final NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}
