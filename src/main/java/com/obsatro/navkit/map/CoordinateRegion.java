package com.obsatro.navkit.map;

/**
 * A region between its south-west and north-east corners.
 */
public class CoordinateRegion {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public CoordinateRegion(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(CoordinateRegion obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapJNI.delete_CoordinateRegion(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The corner belongs to the region, so its wrapper does not own it.
   */
  public Coordinate getNorthEast() {
    return new Coordinate(TomTomNavKitMapJNI.CoordinateRegion_getNorthEast(swigCPtr, this), false);
  }

  public Coordinate getSouthWest() {
    return new Coordinate(TomTomNavKitMapJNI.CoordinateRegion_getSouthWest(swigCPtr, this), false);
  }
}
