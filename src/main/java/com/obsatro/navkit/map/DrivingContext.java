/*
 * Wraps a native pairing of a position with a road class, built in Java and handed to
 * DrivingContextSink.onDrivingContextChange.
 */
package com.obsatro.navkit.map;

/**
 * A position with the class of the road it is on.
 */
public class DrivingContext {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public DrivingContext(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DrivingContext obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapJNI.delete_DrivingContext(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public DrivingContext(Position position, String roadClass) {
    // Position.getCPtr gives 0 for a null position; the Position object is passed along with its
    // pointer, so it stays reachable during the native call.
    this(TomTomNavKitMapJNI.new_DrivingContext(Position.getCPtr(position), position, roadClass), true);
  }
}
