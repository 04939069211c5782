/*
 * Wraps a native positioning extension created under an id on the map held by a MapHolder. create
 * returns an owning wrapper, or null when the native side returns no object. It can throw
 * InvalidExtensionId or MapHolder.MapHolderEmpty. Both stop and delete act on the same native
 * object.
 */
package com.obsatro.navkit.map.extension.positioning;

import com.obsatro.navkit.map.InvalidExtensionId;
import com.obsatro.navkit.map.MapHolder;

/**
 * Shows the current position on the map. It holds its id on the map until stopped or deleted.
 */
public class PositioningExtension {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public PositioningExtension(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(PositioningExtension obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapExtensionPositioningJNI.delete_PositioningExtension(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static PositioningExtension create(MapHolder mapHolder, String id) throws InvalidExtensionId, MapHolder.MapHolderEmpty {
    long cPtr = TomTomNavKitMapExtensionPositioningJNI.PositioningExtension_create(MapHolder.getCPtr(mapHolder), mapHolder, id);
    return (cPtr == 0) ? null : new PositioningExtension(cPtr, true);
  }

  /**
   * Stops the extension without freeing the wrapper's native object; only delete or finalization
   * does that.
   */
  public void stop() {
    TomTomNavKitMapExtensionPositioningJNI.PositioningExtension_stop(swigCPtr, this);
  }
}
