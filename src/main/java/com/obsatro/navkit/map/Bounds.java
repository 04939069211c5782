package com.obsatro.navkit.map;

/**
 * The region a map view shows.
 */
public class Bounds {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public Bounds(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Bounds obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapJNI.delete_Bounds(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The region belongs to the bounds, so its wrapper does not own it.
   */
  public CoordinateRegion getCoordinateRegion() {
    return new CoordinateRegion(TomTomNavKitMapJNI.Bounds_getCoordinateRegion(swigCPtr, this), false);
  }
}
