/*
 * Wraps a native set of junction view images through JNI. getSize reads the count from the native
 * set, and each image getter either wraps one native image or returns null.
 */
package com.obsatro.navkit.map.extension.junctionview;

/**
 * The junction view images: a background, a maneuver arrow and a signpost. Absent images are
 * null and do not count in the size.
 */
public class JunctionViewImageSet {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public JunctionViewImageSet(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(JunctionViewImageSet obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapExtensionJunctionViewJNI.delete_JunctionViewImageSet(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public long getSize() {
    return TomTomNavKitMapExtensionJunctionViewJNI.JunctionViewImageSet_getSize(swigCPtr, this);
  }

  public JunctionViewImage getBackgroundImage() {
    long cPtr = TomTomNavKitMapExtensionJunctionViewJNI.JunctionViewImageSet_getBackgroundImage(swigCPtr, this);
    // The image is wrapped without ownership, so deleting it frees nothing. A pointer of 0 means
    // the image is absent and gives null.
    return (cPtr == 0) ? null : new JunctionViewImage(cPtr, false);
  }

  public JunctionViewImage getManeuverImage() {
    long cPtr = TomTomNavKitMapExtensionJunctionViewJNI.JunctionViewImageSet_getManeuverImage(swigCPtr, this);
    // Follows the same pattern as the background image: null for pointer 0, otherwise a non-owning
    // wrapper.
    return (cPtr == 0) ? null : new JunctionViewImage(cPtr, false);
  }

  public JunctionViewImage getSignpostImage() {
    long cPtr = TomTomNavKitMapExtensionJunctionViewJNI.JunctionViewImageSet_getSignpostImage(swigCPtr, this);
    return (cPtr == 0) ? null : new JunctionViewImage(cPtr, false);
  }
}
