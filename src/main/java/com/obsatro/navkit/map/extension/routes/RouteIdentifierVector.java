/*
 * Wraps a native list of route identifiers through the routes JNI class. add appends, size counts
 * and get reads by index, with identifiers passed back and forth as BigInteger. The no-argument
 * constructor creates an empty native list that this wrapper owns.
 */
package com.obsatro.navkit.map.extension.routes;

import java.math.BigInteger;

/**
 * A list of route identifiers.
 */
public class RouteIdentifierVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public RouteIdentifierVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(RouteIdentifierVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapExtensionRoutesJNI.delete_RouteIdentifierVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public RouteIdentifierVector() {
    this(TomTomNavKitMapExtensionRoutesJNI.new_RouteIdentifierVector(), true);
  }

  public void add(BigInteger id) {
    TomTomNavKitMapExtensionRoutesJNI.RouteIdentifierVector_add(swigCPtr, this, id);
  }

  public long size() {
    return TomTomNavKitMapExtensionRoutesJNI.RouteIdentifierVector_size(swigCPtr, this);
  }

  /**
   * Takes an int index, although size returns a long.
   */
  public BigInteger get(int i) {
    return TomTomNavKitMapExtensionRoutesJNI.RouteIdentifierVector_get(swigCPtr, this, i);
  }
}
