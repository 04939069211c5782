/*
 * Wraps a native camera listener through the camera JNI class. It holds the native address and, if
 * it owns the object, frees it once on delete or finalization.
 */
package com.obsatro.navkit.map.camera;

/**
 * Listens to a camera, see Camera.registerListener.
 */
public class CameraListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public CameraListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for a null listener.
   */
  public static long getCPtr(CameraListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapCameraJNI.delete_CameraListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
