/*
 * Wraps a native route properties controller through the routes JNI class, holding its address and
 * an ownership flag. delete frees the native object only when the wrapper owns it.
 */
package com.obsatro.navkit.map.extension.routes;

/**
 * Controls the properties of one route of a route extension.
 */
public class RoutePropertiesController {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public RoutePropertiesController(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(RoutePropertiesController obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the object at most once, because later calls see a pointer of 0.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapExtensionRoutesJNI.delete_RoutePropertiesController(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
