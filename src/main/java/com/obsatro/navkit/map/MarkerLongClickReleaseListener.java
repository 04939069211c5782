package com.obsatro.navkit.map;

/**
 * Called when a marker is released after a long press. Returning true stops the markers below from being called.
 */
public class MarkerLongClickReleaseListener {
  public boolean onMarkerLongClickRelease(MarkerClickEvent event) {
    return false;
  }
}
