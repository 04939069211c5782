/*
 * Wraps a native marker and attaches listener objects to it; the Interaction calls tap, longPress
 * and longPressRelease to reach these listeners when they hit the marker.
 */
package com.obsatro.navkit.map;

/**
 * A marker on the map.
 */
public class Marker {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public Marker(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Marker obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapJNI.delete_Marker(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The listener is called when the marker is tapped.
   */
  public void setClickListener(MarkerClickListener listener) {
    // The listener object itself is handed to native code, which later calls its onMarkerClick;
    // returning true there ends the search through lower markers.
    TomTomNavKitMapJNI.Marker_setClickListener(swigCPtr, this, listener);
  }

  public void setLongClickListener(MarkerLongClickListener listener) {
    // Reached through Interaction.longPress.
    TomTomNavKitMapJNI.Marker_setLongClickListener(swigCPtr, this, listener);
  }

  public void setLongClickReleaseListener(MarkerLongClickReleaseListener listener) {
    // Reached through Interaction.longPressRelease, after the long press ends.
    TomTomNavKitMapJNI.Marker_setLongClickReleaseListener(swigCPtr, this, listener);
  }
}
