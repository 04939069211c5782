/*
 * Wraps a native route through JNI. It holds the route's address and frees it on delete or
 * finalization only when this wrapper owns it.
 */
package com.obsatro.navkit.map;

/**
 * A route on the map.
 */
public class Route {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * cMemoryOwn decides whether delete frees the native route.
   */
  public Route(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Route obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapJNI.delete_Route(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
