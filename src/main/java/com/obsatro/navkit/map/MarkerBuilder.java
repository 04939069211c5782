package com.obsatro.navkit.map;

/**
 * Describes a marker to add to a layer. Setters return this instance so calls can be chained.
 */
public class MarkerBuilder {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public MarkerBuilder(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(MarkerBuilder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapJNI.delete_MarkerBuilder(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public MarkerBuilder() {
    this(TomTomNavKitMapJNI.new_MarkerBuilder(), true);
  }

  public MarkerBuilder setCoordinate(Coordinate coordinate) {
    TomTomNavKitMapJNI.MarkerBuilder_setCoordinate(swigCPtr, this, Coordinate.getCPtr(coordinate), coordinate);
    return this;
  }

  public MarkerBuilder setPinUri(String uri) {
    TomTomNavKitMapJNI.MarkerBuilder_setPinUri(swigCPtr, this, uri);
    return this;
  }

  /**
   * The point of the pin image placed on the coordinate, from (0, 0) top left to (1, 1) bottom right.
   */
  public MarkerBuilder setPlacementAnchor(float u, float v) {
    TomTomNavKitMapJNI.MarkerBuilder_setPlacementAnchor(swigCPtr, this, u, v);
    return this;
  }
}
