/*
 * Stands in for the native map engine's JNI entry points of the route extension: plain static
 * Java methods over the engine objects that NavKitEngine keeps under long handles. The stand-in
 * has no routes of its own: an extension holds none until a caller gives it route ids with
 * giveRouteIds, as a navigation server would.
 */
package com.obsatro.navkit.map.extension.routes;

import com.obsatro.navkit.map.InvalidExtensionId;
import com.obsatro.navkit.map.InvalidUri;
import com.obsatro.navkit.map.Map;
import com.obsatro.navkit.map.NavKitEngine;

import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.obsatro.navkit.map.NavKitEngine.free;
import static com.obsatro.navkit.map.NavKitEngine.get;
import static com.obsatro.navkit.map.NavKitEngine.map;
import static com.obsatro.navkit.map.NavKitEngine.put;

public class TomTomNavKitMapExtensionRoutesJNI {

  private static final class Routes extends NavKitEngine.Extension {
    private final List<BigInteger> routeIds = new ArrayList<>();
    private boolean enabled;
    private int policy;

    private Routes(NavKitEngine.MapState map, String claimedId) {
      super(map, claimedId);
    }
  }

  private static Routes routes(long cPtr) {
    return get(cPtr, Routes.class);
  }

  /** Hands the extension the ids of the routes a navigation server would have planned. */
  public static void giveRouteIds(long cPtr, BigInteger... routeIds) {
    synchronized (routes(cPtr)) {
      routes(cPtr).routeIds.addAll(Arrays.asList(routeIds));
    }
  }

  public static long RouteExtension_createWithDefaultStyle__SWIG_0(long map, Map map_, String uri) throws InvalidUri, Map.LayerNotFound {
    if (uri == null || uri.isEmpty()) {
      throw new InvalidUri("No route style uri given");
    }
    try {
      new URI(uri);
    } catch (URISyntaxException e) {
      throw new InvalidUri("Invalid route style uri: " + e.getMessage());
    }
    return put(new Routes(map(map), null));
  }

  public static long RouteExtension_createWithDefaultStyle__SWIG_1(long map, Map map_, String uri, String layer) throws InvalidUri, Map.LayerNotFound {
    if (!map(map).hasStyleLayer(layer)) {
      throw new Map.LayerNotFound("The style has no layer " + layer);
    }
    return RouteExtension_createWithDefaultStyle__SWIG_0(map, map_, uri);
  }

  public static long RouteExtension_create(long map, Map map_, String id) throws InvalidExtensionId, Map.LayerNotFound {
    map(map).claimExtensionId(id);
    return put(new Routes(map(map), id));
  }

  public static void RouteExtension_enable(long cPtr, RouteExtension self) {
    synchronized (routes(cPtr)) {
      routes(cPtr).enabled = true;
    }
  }

  public static void RouteExtension_disable(long cPtr, RouteExtension self) {
    synchronized (routes(cPtr)) {
      routes(cPtr).enabled = false;
    }
  }

  public static void RouteExtension_stop(long cPtr, RouteExtension self) {
    RouteExtension_disable(cPtr, self);
    routes(cPtr).stop();
  }

  public static void RouteExtension_setPolicy(long cPtr, RouteExtension self, int policy) {
    synchronized (routes(cPtr)) {
      routes(cPtr).policy = policy;
    }
  }

  public static long RouteExtension_getRouteIds(long cPtr, RouteExtension self) {
    synchronized (routes(cPtr)) {
      return put(new ArrayList<>(routes(cPtr).routeIds));
    }
  }

  /** A disabled extension shows no routes. */
  public static long RouteExtension_getVisibleRouteIds(long cPtr, RouteExtension self) {
    synchronized (routes(cPtr)) {
      return put(new ArrayList<>(routes(cPtr).enabled ? routes(cPtr).routeIds : List.of()));
    }
  }

  public static long RouteExtension_doGetRouteProperties(long cPtr, RouteExtension self, BigInteger id) {
    return put(id);
  }

  /** Under the automatic policy the extension orders the routes itself. */
  public static void RouteExtension_setRouteOrder(long cPtr, RouteExtension self, long order, RouteIdentifierVector order_) throws OperationUnavailable {
    Routes routes = routes(cPtr);
    synchronized (routes) {
      if (routes.policy == RouteExtension.Policy.kAutomatic.swigValue()) {
        throw new OperationUnavailable("Routes are ordered automatically under the automatic policy");
      }
      List<BigInteger> ordered = new ArrayList<>(ids(order));
      ordered.retainAll(routes.routeIds);
      routes.routeIds.removeAll(ordered);
      routes.routeIds.addAll(0, ordered);
    }
  }

  public static long RouteExtension_createRouteExtensionOverviewCameraOperator(long cPtr, RouteExtension self) {
    return put(routes(cPtr));
  }

  public static void delete_RouteExtension(long cPtr) {
    routes(cPtr).stop();
    free(cPtr);
  }

  @SuppressWarnings("unchecked")
  private static List<BigInteger> ids(long cPtr) {
    return get(cPtr, List.class);
  }

  public static long new_RouteIdentifierVector() {
    return put(new ArrayList<BigInteger>());
  }

  public static void RouteIdentifierVector_add(long cPtr, RouteIdentifierVector self, BigInteger id) {
    ids(cPtr).add(id);
  }

  public static long RouteIdentifierVector_size(long cPtr, RouteIdentifierVector self) {
    return ids(cPtr).size();
  }

  public static BigInteger RouteIdentifierVector_get(long cPtr, RouteIdentifierVector self, int i) {
    return ids(cPtr).get(i);
  }

  public static void delete_RouteIdentifierVector(long cPtr) {
    free(cPtr);
  }

  public static void delete_RoutePropertiesController(long cPtr) {
    free(cPtr);
  }

  public static void delete_RouteExtensionOverviewCameraOperator(long cPtr) {
    free(cPtr);
  }
}
