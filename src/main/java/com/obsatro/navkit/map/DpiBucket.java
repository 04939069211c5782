/*
 * Wraps one native entry that pairs a dpi with an asset suffix; DpiMapping collects these entries.
 */
package com.obsatro.navkit.map;

/**
 * The asset suffix used from a dpi on.
 */
public class DpiBucket {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public DpiBucket(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DpiBucket obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapJNI.delete_DpiBucket(swigCPtr);
      }
      // After this, further deletes do nothing.
      swigCPtr = 0;
    }
  }

  public DpiBucket(int dpi, String suffix) {
    // Creates and owns the native entry; the suffix string is passed to native code as it stands.
    this(TomTomNavKitMapJNI.new_DpiBucket(dpi, suffix), true);
  }
}
