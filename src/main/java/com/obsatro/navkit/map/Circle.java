/*
 * Wraps a native circle by its pointer; delete, or finalization once unreachable, frees it through
 * the JNI class only when this wrapper owns it.
 */
package com.obsatro.navkit.map;

/**
 * A circle on the map.
 */
public class Circle {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public Circle(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Circle obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapJNI.delete_Circle(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
