/*
 * Wraps a native latitude/longitude pair; the getters read the native object on each call rather
 * than caching values in Java.
 */
package com.obsatro.navkit.map;

/**
 * A geographic coordinate in decimal degrees.
 */
public class Coordinate {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public Coordinate(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Coordinate obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapJNI.delete_Coordinate(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Coordinate(double latitude, double longitude) {
    // The new native coordinate is owned by this wrapper and freed on delete or finalization.
    this(TomTomNavKitMapJNI.new_Coordinate(latitude, longitude), true);
  }

  public double getLatitude() {
    // Each read crosses into native code, so after a change on the native side the next call
    // already returns the new value.
    return TomTomNavKitMapJNI.Coordinate_getLatitude(swigCPtr, this);
  }

  public double getLongitude() {
    return TomTomNavKitMapJNI.Coordinate_getLongitude(swigCPtr, this);
  }
}
