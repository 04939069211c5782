/*
 * Wraps a native curtain description by its pointer and frees it through the JNI class on delete
 * or finalization, but only when owned.
 */
package com.obsatro.navkit.map;

/**
 * Describes a curtain to add to a layer.
 */
public class CurtainBuilder {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public CurtainBuilder(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(CurtainBuilder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapJNI.delete_CurtainBuilder(swigCPtr);
      }
      // Zeroing the pointer makes any later delete a no-op.
      swigCPtr = 0;
    }
  }
}
