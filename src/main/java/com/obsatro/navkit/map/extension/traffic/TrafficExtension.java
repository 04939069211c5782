/*
 * Wraps a native traffic extension created on a Map under an id. create returns an owning wrapper,
 * or null when no native object comes back. It can throw InvalidExtensionId or Map.LayerNotFound.
 */
package com.obsatro.navkit.map.extension.traffic;

import com.obsatro.navkit.map.InvalidExtensionId;
import com.obsatro.navkit.map.Map;

/**
 * Shows traffic on the map. It holds its id on the map until stopped or deleted.
 */
public class TrafficExtension {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public TrafficExtension(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(TrafficExtension obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapExtensionTrafficJNI.delete_TrafficExtension(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static TrafficExtension create(Map map, String id) throws InvalidExtensionId, Map.LayerNotFound {
    long cPtr = TomTomNavKitMapExtensionTrafficJNI.TrafficExtension_create(Map.getCPtr(map), map, id);
    return (cPtr == 0) ? null : new TrafficExtension(cPtr, true);
  }

  /**
   * Stops the extension; the native object is still freed only by delete or finalization.
   */
  public void stop() {
    TomTomNavKitMapExtensionTrafficJNI.TrafficExtension_stop(swigCPtr, this);
  }
}
