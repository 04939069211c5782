/*
 * Wraps a native junction view extension attached to a Map under an id. create builds it and
 * returns an owning wrapper, or null when the native side returns no object. Listeners registered
 * here are forwarded to the native extension. getJunctionViewImages takes a snapshot that the
 * caller owns and must delete or leave to finalization.
 */
package com.obsatro.navkit.map.extension.junctionview;

import com.obsatro.navkit.map.InvalidExtensionId;
import com.obsatro.navkit.map.Map;

/**
 * Provides the junction view images of the next junction. It holds its id on the map until deleted.
 */
public class JunctionViewExtension {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public JunctionViewExtension(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(JunctionViewExtension obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapExtensionJunctionViewJNI.delete_JunctionViewExtension(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The map's wrapper is passed with its pointer so it stays reachable during the call. An id the
   * native side rejects surfaces as InvalidExtensionId.
   */
  public static JunctionViewExtension create(Map map, String id) throws InvalidExtensionId {
    long cPtr = TomTomNavKitMapExtensionJunctionViewJNI.JunctionViewExtension_create(Map.getCPtr(map), map, id);
    return (cPtr == 0) ? null : new JunctionViewExtension(cPtr, true);
  }

  public void setJunctionViewDisplayMode(JunctionViewDisplayMode mode) {
    // The mode crosses as its integer swigValue, so a null mode throws NullPointerException.
    TomTomNavKitMapExtensionJunctionViewJNI.JunctionViewExtension_setJunctionViewDisplayMode(swigCPtr, this, mode.swigValue());
  }

  /**
   * The listener is called whenever the junction view images change.
   */
  public void doRegisterJunctionViewChangeListener(JunctionViewChangeListener listener) {
    TomTomNavKitMapExtensionJunctionViewJNI.JunctionViewExtension_doRegisterJunctionViewChangeListener(swigCPtr, this, listener);
  }

  /**
   * Forwards the listener to the native extension so that it stops receiving notifications.
   */
  public void doUnregisterJunctionViewChangeListener(JunctionViewChangeListener listener) {
    TomTomNavKitMapExtensionJunctionViewJNI.JunctionViewExtension_doUnregisterJunctionViewChangeListener(swigCPtr, this, listener);
  }

  /**
   * Returns a snapshot of the current images, owned by the caller.
   */
  public JunctionViewImageSet getJunctionViewImages() {
    // The set is wrapped with ownership, so deleting it frees its native data.
    return new JunctionViewImageSet(TomTomNavKitMapExtensionJunctionViewJNI.JunctionViewExtension_getJunctionViewImages(swigCPtr, this), true);
  }
}
