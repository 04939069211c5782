/*
 * Collects camera changes in a native update object through the camera JNI class. Each setter
 * writes one property and returns this instance, e.g. new
 * CameraUpdate().zoomTo(s).lookAtMoveTo(lat, lon). The no-argument constructor creates the native
 * object and owns it.
 */
package com.obsatro.navkit.map.camera;

/**
 * Partial camera properties: only what is set here changes. Setters return this instance so calls
 * can be chained.
 */
public class CameraUpdate {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public CameraUpdate(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(CameraUpdate obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapCameraJNI.delete_CameraUpdate(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public CameraUpdate() {
    this(TomTomNavKitMapCameraJNI.new_CameraUpdate(), true);
  }

  /**
   * The scale is passed on unchanged, and calling this again sets it again on the same native
   * object.
   */
  public CameraUpdate zoomTo(double scale) {
    TomTomNavKitMapCameraJNI.CameraUpdate_zoomTo(swigCPtr, this, scale);
    return this;
  }

  /**
   * Latitude and longitude are passed as separate values, not as one coordinate object.
   */
  public CameraUpdate lookAtMoveTo(double latitude, double longitude) {
    TomTomNavKitMapCameraJNI.CameraUpdate_lookAtMoveTo(swigCPtr, this, latitude, longitude);
    return this;
  }
}
