/*
 * Wraps the native event passed to marker listeners; its click coordinates lead through
 * getCoordinate to the touched coordinate.
 */
package com.obsatro.navkit.map;

/**
 * A touch on a marker.
 */
public class MarkerClickEvent {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public MarkerClickEvent(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(MarkerClickEvent obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapJNI.delete_MarkerClickEvent(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ClickCoordinates getClickCoordinates() {
    // The click coordinates belong to the event, so the returned wrapper is non-owning and its
    // delete frees nothing; passing this keeps the event reachable during the call.
    return new ClickCoordinates(TomTomNavKitMapJNI.MarkerClickEvent_getClickCoordinates(swigCPtr, this), false);
  }
}
