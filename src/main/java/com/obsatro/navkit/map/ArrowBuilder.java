/*
 * Wraps a native arrow description by its pointer and frees it through the JNI class on delete or
 * finalization, but only when owned.
 */
package com.obsatro.navkit.map;

/**
 * Describes an arrow to add to a layer.
 */
public class ArrowBuilder {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public ArrowBuilder(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ArrowBuilder obj) {
    // A null builder yields pointer 0, so callers can pass it without a check.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapJNI.delete_ArrowBuilder(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
