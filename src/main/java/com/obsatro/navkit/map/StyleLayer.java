/*
 * Wraps a native style layer through JNI. setVisibility forwards the flag to the native layer, and
 * delete frees the native object only when this wrapper owns it.
 */
package com.obsatro.navkit.map;

/**
 * A layer of the map style.
 */
public class StyleLayer {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public StyleLayer(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(StyleLayer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapJNI.delete_StyleLayer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Takes effect on the native layer this wrapper points to.
   */
  public void setVisibility(boolean visible) {
    TomTomNavKitMapJNI.StyleLayer_setVisibility(swigCPtr, this, visible);
  }
}
