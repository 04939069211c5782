/*
 * Stands in for the native map engine's JNI entry points of the positioning extension: plain
 * static Java methods over the engine objects that NavKitEngine keeps under long handles. The
 * extension holds its id on the map until it is stopped or deleted.
 */
package com.obsatro.navkit.map.extension.positioning;

import com.obsatro.navkit.map.InvalidExtensionId;
import com.obsatro.navkit.map.MapHolder;
import com.obsatro.navkit.map.NavKitEngine;

import static com.obsatro.navkit.map.NavKitEngine.free;
import static com.obsatro.navkit.map.NavKitEngine.get;
import static com.obsatro.navkit.map.NavKitEngine.map;
import static com.obsatro.navkit.map.NavKitEngine.put;

public class TomTomNavKitMapExtensionPositioningJNI {

  public static long PositioningExtension_create(long holder, MapHolder holder_, String id) throws InvalidExtensionId, MapHolder.MapHolderEmpty {
    if (holder == 0) {
      throw new MapHolder.MapHolderEmpty("No map holder given");
    }
    map(holder).claimExtensionId(id);
    return put(new NavKitEngine.Extension(map(holder), id));
  }

  public static void PositioningExtension_stop(long cPtr, PositioningExtension self) {
    get(cPtr, NavKitEngine.Extension.class).stop();
  }

  public static void delete_PositioningExtension(long cPtr) {
    get(cPtr, NavKitEngine.Extension.class).stop();
    free(cPtr);
  }
}
