/*
 * Wraps a native polygon whose fill colour is read and written through JNI. The Java object holds
 * only the native address and a flag saying whether it owns that object.
 */
package com.obsatro.navkit.map;

/**
 * A polygon on the map.
 */
public class Polygon {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public Polygon(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Polygon obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapJNI.delete_Polygon(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Returns a copy of the fill color, owned by the caller.
   */
  public Color getFillColor() {
    return new Color(TomTomNavKitMapJNI.Polygon_getFillColor(swigCPtr, this), true);
  }

  /**
   * The colour's wrapper is passed along with its pointer, so it stays reachable and its native
   * colour stays unfreed during the call. A null color goes through as pointer 0.
   */
  public void setFillColor(Color color) {
    TomTomNavKitMapJNI.Polygon_setFillColor(swigCPtr, this, Color.getCPtr(color), color);
  }
}
