/*
 * Wraps one native junction view image through JNI. getData returns its encoded bytes as a Java
 * array.
 */
package com.obsatro.navkit.map.extension.junctionview;

/**
 * One encoded junction view image.
 */
public class JunctionViewImage {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * Images taken from a JunctionViewImageSet come with cMemoryOwn false, so calling delete on them
   * frees nothing.
   */
  public JunctionViewImage(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(JunctionViewImage obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapExtensionJunctionViewJNI.delete_JunctionViewImage(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public byte[] getData() {
    return TomTomNavKitMapExtensionJunctionViewJNI.JunctionViewImage_getData(swigCPtr, this);
  }
}
