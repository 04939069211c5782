/*
 * Wraps a native camera operator through the routes JNI class. No operations are exposed here, so
 * the wrapper only carries the native address and frees it when owned.
 */
package com.obsatro.navkit.map.extension.routes;

/**
 * Moves the camera to an overview of the routes of a route extension.
 */
public class RouteExtensionOverviewCameraOperator {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * Ownership comes from the caller through cMemoryOwn.
   */
  public RouteExtensionOverviewCameraOperator(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(RouteExtensionOverviewCameraOperator obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapExtensionRoutesJNI.delete_RouteExtensionOverviewCameraOperator(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
