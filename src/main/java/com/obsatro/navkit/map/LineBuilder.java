/*
 * Wraps a native line description: the no-argument constructor creates and owns one, and each
 * setter forwards its value to it and returns this.
 */
package com.obsatro.navkit.map;

/**
 * Describes a line to add to a layer. Setters return this instance so calls can be chained.
 */
public class LineBuilder {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public LineBuilder(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(LineBuilder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapJNI.delete_LineBuilder(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public LineBuilder() {
    // The builder owns its native object and frees it on delete or finalization.
    this(TomTomNavKitMapJNI.new_LineBuilder(), true);
  }

  public LineBuilder addCoordinate(Coordinate coordinate) {
    // One coordinate goes to the native builder per call, so the chain new
    // LineBuilder().addCoordinate(a).addCoordinate(b).setWidth(4f) describes a line through a and
    // b.
    TomTomNavKitMapJNI.LineBuilder_addCoordinate(swigCPtr, this, Coordinate.getCPtr(coordinate), coordinate);
    return this;
  }

  public LineBuilder setWidth(float width) {
    TomTomNavKitMapJNI.LineBuilder_setWidth(swigCPtr, this, width);
    return this;
  }

  public LineBuilder setColor(Color color) {
    // A null color is passed as pointer 0.
    TomTomNavKitMapJNI.LineBuilder_setColor(swigCPtr, this, Color.getCPtr(color), color);
    return this;
  }
}
