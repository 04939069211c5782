/*
 * Wraps a native arrow by its pointer; delete, or finalization once unreachable, frees it through
 * the JNI class only when this wrapper owns it.
 */
package com.obsatro.navkit.map;

/**
 * An arrow on the map.
 */
public class Arrow {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public Arrow(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Arrow obj) {
    // A null curtain yields pointer 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is cleared before the native delete, so a later delete frees nothing.
        swigCMemOwn = false;
        TomTomNavKitMapJNI.delete_Arrow(swigCPtr);
      }
      // Zeroing the pointer makes any later delete a no-op.
      swigCPtr = 0;
    }
  }
}
