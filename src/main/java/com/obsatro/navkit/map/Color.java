/*
 * Wraps a native RGBA color: the float constructor creates and owns one, while the pointer
 * constructor adopts an existing one.
 */
package com.obsatro.navkit.map;

/**
 * An RGBA color with components from 0 to 1.
 */
public class Color {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public Color(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Color obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapJNI.delete_Color(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Color(float r, float g, float b, float a) {
    // The new native color is owned, so delete or finalization frees it; new Color(1, 0, 0, 0.5f)
    // is half-transparent red.
    this(TomTomNavKitMapJNI.new_Color(r, g, b, a), true);
  }

  public void setAlpha(float alpha) {
    // Changes only the alpha of the native color, leaving red, green and blue as they are.
    TomTomNavKitMapJNI.Color_setAlpha(swigCPtr, this, alpha);
  }
}
