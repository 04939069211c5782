/*
 * Stands in for the native map engine's JNI entry points of the safety locations extension: plain
 * static Java methods over the engine objects that NavKitEngine keeps under long handles. A safety
 * location holds the values it was made with.
 */
package com.obsatro.navkit.map.extension.safetylocations;

import com.obsatro.navkit.map.Coordinate;
import com.obsatro.navkit.map.NavKitEngine;

import static com.obsatro.navkit.map.NavKitEngine.coord;
import static com.obsatro.navkit.map.NavKitEngine.free;
import static com.obsatro.navkit.map.NavKitEngine.get;
import static com.obsatro.navkit.map.NavKitEngine.put;

public class TomTomNavKitMapExtensionSafetyLocationsJNI {

  private static final class Location extends NavKitEngine.Parent {
    private final int type;
    private final String id;
    private final long start;
    private final long end;

    private Location(int type, String id, NavKitEngine.Coord start, NavKitEngine.Coord end) {
      this.type = type;
      this.id = id;
      this.start = child(new NavKitEngine.Coord(start.lat, start.lon));
      this.end = child(new NavKitEngine.Coord(end.lat, end.lon));
    }
  }

  public static long new_SafetyLocation(int type, String id, long startLocation, Coordinate startLocation_, long endLocation, Coordinate endLocation_) {
    return put(new Location(type, id, coord(startLocation), coord(endLocation)));
  }

  public static int SafetyLocation_getType(long cPtr, SafetyLocation self) {
    return get(cPtr, Location.class).type;
  }

  public static String SafetyLocation_getId(long cPtr, SafetyLocation self) {
    return get(cPtr, Location.class).id;
  }

  public static long SafetyLocation_getStartLocation(long cPtr, SafetyLocation self) {
    return get(cPtr, Location.class).start;
  }

  public static long SafetyLocation_getEndLocation(long cPtr, SafetyLocation self) {
    return get(cPtr, Location.class).end;
  }

  public static void delete_SafetyLocation(long cPtr) {
    free(cPtr);
  }
}
