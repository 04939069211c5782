/*
 * Wraps a native list of coordinates that the caller fills one by one, for calls such as
 * Map.fitCoordinatesToSafeArea.
 */
package com.obsatro.navkit.map;

/**
 * A list of coordinates.
 */
public class CoordinateVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public CoordinateVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(CoordinateVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapJNI.delete_CoordinateVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public CoordinateVector() {
    // Starts empty and owns its native list.
    this(TomTomNavKitMapJNI.new_CoordinateVector(), true);
  }

  /**
   * Adds a copy of the coordinate.
   */
  public void add(Coordinate coordinate) {
    // Because a copy is stored, the coordinate may be deleted right after this call without
    // affecting the list.
    TomTomNavKitMapJNI.CoordinateVector_add(swigCPtr, this, Coordinate.getCPtr(coordinate), coordinate);
  }
}
