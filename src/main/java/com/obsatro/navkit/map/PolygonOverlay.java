/*
 * Wraps a native polygon overlay through JNI. The wrapper holds the native address and frees the
 * object on delete or finalization only if it owns it.
 */
package com.obsatro.navkit.map;

/**
 * A polygon overlay on the map.
 */
public class PolygonOverlay {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public PolygonOverlay(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(PolygonOverlay obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that two threads calling delete at once cannot both free the object.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapJNI.delete_PolygonOverlay(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
