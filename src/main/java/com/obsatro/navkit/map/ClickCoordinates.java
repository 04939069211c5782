/*
 * Wraps the native record of where a touch landed, and exposes the touched coordinate without
 * taking ownership of it.
 */
package com.obsatro.navkit.map;

/**
 * Where a touch hit the map.
 */
public class ClickCoordinates {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public ClickCoordinates(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ClickCoordinates obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapJNI.delete_ClickCoordinates(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The coordinate under the touch.
   */
  public Coordinate getCoordinate() {
    // Passing false makes the returned wrapper non-owning, so its delete frees nothing; passing
    // this keeps this object reachable, so its finalizer cannot run during the call.
    return new Coordinate(TomTomNavKitMapJNI.ClickCoordinates_getCoordinate(swigCPtr, this), false);
  }
}
