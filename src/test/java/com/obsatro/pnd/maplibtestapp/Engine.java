package com.obsatro.pnd.maplibtestapp;

import android.app.Activity;
import android.app.Application;
import android.view.ViewTreeObserver;

import com.obsatro.navkit.map.Layer;
import com.obsatro.navkit.map.NavKitEngine;
import com.obsatro.pnd.maplib.GeoPoint;
import com.obsatro.pnd.maplib.MapController;
import com.obsatro.pnd.maplib.MapEventCallbacks;
import com.obsatro.pnd.maplib.MapHost;
import com.obsatro.pnd.maplib.MapView;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Joins a test to a screen's map as the GL thread and the app do, and reads what the map handed
 * the engine stand-in where no navkit proxy exposes it.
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
     * @return The view's controller, as an app gets it, once connected.
     */
    static MapController controller(final MapView view) {
        final MapController[] controller = new MapController[1];
        view.getMapControllerAsync(new MapEventCallbacks() {
            @Override
            public void onMapConnected(final MapController mapController) {
                controller[0] = mapController;
            }

            @Override
            public void onMapDisconnected() {
            }
        });
        ScreenHost.idlePastConnect();
        return controller[0];
    }

    /**
     * @return The objects on the native layer the controller's renderable layer draws into, in
     * drawing order (bottom first). That layer is private to the layer's strategy, and no proxy
     * lists a layer's objects, so both are read by reflection.
     */
    @SuppressWarnings("unchecked")
    static List<NavKitEngine.Item> drawn(final MapController controller) {
        final Layer layer = (Layer) field(field(controller.getRenderableLayer(), "mRenderableLayerStrategy"), "mLayer");
        return new ArrayList<>((List<NavKitEngine.Item>) field(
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

    private static Object field(final Object object, final String name) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                final Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // Declared further up.
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("No field " + name);
    }
}
