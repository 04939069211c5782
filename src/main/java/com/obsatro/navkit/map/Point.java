/*
 * Wraps a native point through JNI. The instance holds the native object's address and, when it
 * owns the object, frees it once on delete or finalization.
 */
package com.obsatro.navkit.map;

/**
 * A point or vector in surface pixels.
 */
public class Point {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public Point(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Point obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapJNI.delete_Point(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Allocates the native point and takes ownership of it, so this wrapper is the one that frees
   * it.
   */
  public Point(int x, int y) {
    this(TomTomNavKitMapJNI.new_Point(x, y), true);
  }
}
