/*
 * Builds up a native polygon description through JNI. Each setter writes one property into the
 * native builder and returns the same instance so calls chain, e.g. new
 * PolygonBuilder().addCoordinate(c).setFillColor(f). The no-argument constructor creates the
 * native builder and owns it.
 */
package com.obsatro.navkit.map;

/**
 * Describes a polygon to add to a layer. Setters return this instance so calls can be chained.
 */
public class PolygonBuilder {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public PolygonBuilder(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(PolygonBuilder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapJNI.delete_PolygonBuilder(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PolygonBuilder() {
    this(TomTomNavKitMapJNI.new_PolygonBuilder(), true);
  }

  /**
   * Each call appends one more coordinate to the native builder. The coordinate's wrapper is
   * passed too, so it cannot be finalized during the call.
   */
  public PolygonBuilder addCoordinate(Coordinate coordinate) {
    TomTomNavKitMapJNI.PolygonBuilder_addCoordinate(swigCPtr, this, Coordinate.getCPtr(coordinate), coordinate);
    return this;
  }

  public PolygonBuilder setFillColor(Color color) {
    TomTomNavKitMapJNI.PolygonBuilder_setFillColor(swigCPtr, this, Color.getCPtr(color), color);
    return this;
  }

  public PolygonBuilder setOutlineColor(Color color) {
    TomTomNavKitMapJNI.PolygonBuilder_setOutlineColor(swigCPtr, this, Color.getCPtr(color), color);
    return this;
  }

  public PolygonBuilder setOutlineWidth(float width) {
    TomTomNavKitMapJNI.PolygonBuilder_setOutlineWidth(swigCPtr, this, width);
    return this;
  }

  /**
   * Both arguments go to the native builder unchanged.
   */
  public PolygonBuilder setTexture(String uri, boolean flag) {
    TomTomNavKitMapJNI.PolygonBuilder_setTexture(swigCPtr, this, uri, flag);
    return this;
  }
}
