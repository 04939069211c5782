/*
 * Stands in for the native map engine's JNI entry points of the traffic extension: plain static
 * Java methods over the engine objects that NavKitEngine keeps under long handles. The stand-in
 * has no traffic data; the extension holds only its id on the map until stopped or deleted.
 */
package com.obsatro.navkit.map.extension.traffic;

import com.obsatro.navkit.map.InvalidExtensionId;
import com.obsatro.navkit.map.Map;
import com.obsatro.navkit.map.NavKitEngine;

import static com.obsatro.navkit.map.NavKitEngine.free;
import static com.obsatro.navkit.map.NavKitEngine.get;
import static com.obsatro.navkit.map.NavKitEngine.map;
import static com.obsatro.navkit.map.NavKitEngine.put;

public class TomTomNavKitMapExtensionTrafficJNI {

  public static long TrafficExtension_create(long map, Map map_, String id) throws InvalidExtensionId, Map.LayerNotFound {
    map(map).claimExtensionId(id);
    return put(new NavKitEngine.Extension(map(map), id));
  }

  public static void TrafficExtension_stop(long cPtr, TrafficExtension self) {
    get(cPtr, NavKitEngine.Extension.class).stop();
  }

  public static void delete_TrafficExtension(long cPtr) {
    get(cPtr, NavKitEngine.Extension.class).stop();
    free(cPtr);
  }
}
