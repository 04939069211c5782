/*
 * Wraps a native line by its pointer; delete, or finalization once unreachable, frees it through
 * the JNI class only when this wrapper owns it.
 */
package com.obsatro.navkit.map;

/**
 * A line on the map.
 */
public class Line {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public Line(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Line obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        // Runs only for owned lines.
        TomTomNavKitMapJNI.delete_Line(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
