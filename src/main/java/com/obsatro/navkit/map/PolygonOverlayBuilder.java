/*
 * Holds a native polygon overlay description through JNI. No setters exist here, so it only
 * carries the native address and handles freeing it.
 */
package com.obsatro.navkit.map;

/**
 * Describes a polygon overlay to add to a layer.
 */
public class PolygonOverlayBuilder {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public PolygonOverlayBuilder(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(PolygonOverlayBuilder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * After the first call the pointer is 0, so later calls, including the one from finalize, do
   * nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapJNI.delete_PolygonOverlayBuilder(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
