/*
 * Wraps a native circle description by its pointer and frees it through the JNI class on delete or
 * finalization, but only when owned.
 */
package com.obsatro.navkit.map;

/**
 * Describes a circle to add to a layer.
 */
public class CircleBuilder {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public CircleBuilder(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(CircleBuilder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized, so two threads calling delete cannot both reach the native delete.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapJNI.delete_CircleBuilder(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
