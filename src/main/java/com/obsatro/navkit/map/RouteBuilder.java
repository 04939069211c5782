/*
 * Holds a native route description through JNI. It has only the native address and the ownership
 * flag that decides whether delete frees it.
 */
package com.obsatro.navkit.map;

/**
 * Describes a route to add to a layer.
 */
public class RouteBuilder {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public RouteBuilder(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(RouteBuilder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        // The ownership flag is cleared before the native free, so the object is freed at most
        // once.
        TomTomNavKitMapJNI.delete_RouteBuilder(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
