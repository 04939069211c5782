/*
 * Wraps a native collection of dpi buckets, filled by add and returned from
 * Environment.getDpiMapping for the map to read when it is created.
 */
package com.obsatro.navkit.map;

/**
 * The dpi buckets that select asset versions.
 */
public class DpiMapping {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public DpiMapping(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DpiMapping obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapJNI.delete_DpiMapping(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public DpiMapping() {
    // Starts with no buckets and owns its native collection.
    this(TomTomNavKitMapJNI.new_DpiMapping(), true);
  }

  /**
   * Adds a copy of the bucket.
   */
  public void add(DpiBucket bucket) {
    // Because the bucket is copied, the caller may delete its DpiBucket after adding it; a null
    // bucket is passed as pointer 0.
    TomTomNavKitMapJNI.DpiMapping_add(swigCPtr, this, DpiBucket.getCPtr(bucket), bucket);
  }
}
