package com.obsatro.navkit.map;

/**
 * Connects the map to the GL surface that shows it.
 */
public class SurfaceAdapter {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public SurfaceAdapter(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(SurfaceAdapter obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapJNI.delete_SurfaceAdapter(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The delegate is asked to draw when the map changes; null removes it.
   */
  public void setDelegate(SurfaceAdapterDelegate delegate) {
    TomTomNavKitMapJNI.SurfaceAdapter_setDelegate(swigCPtr, this, delegate);
  }

  /**
   * Binds the map to the calling thread, which must then make the other surface calls.
   */
  public void onSurfaceCreated() {
    TomTomNavKitMapJNI.SurfaceAdapter_onSurfaceCreated(swigCPtr, this);
  }

  public void onSurfaceChanged(int width, int height) throws InvalidThreadAccess, NotYetInitialized {
    TomTomNavKitMapJNI.SurfaceAdapter_onSurfaceChanged(swigCPtr, this, width, height);
  }

  public void onDrawFrame() throws InvalidThreadAccess, NotYetInitialized {
    TomTomNavKitMapJNI.SurfaceAdapter_onDrawFrame(swigCPtr, this);
  }

  /**
   * Receives the map's requests for a new frame.
   */
  public static class SurfaceAdapterDelegate {
    public void requestDraw() {
    }
  }

  /**
   * Error thrown when a surface call comes from another thread than onSurfaceCreated.
   */
  public static class InvalidThreadAccess extends Exception {
    public InvalidThreadAccess(String s) {
      super(s);
    }
  }

  /**
   * Error thrown when a surface call comes before onSurfaceCreated.
   */
  public static class NotYetInitialized extends Exception {
    public NotYetInitialized(String s) {
      super(s);
    }
  }
}
