package com.obsatro.navkit.map;

/**
 * Called when a marker is long pressed. Returning true stops the markers below from being called.
 */
public class MarkerLongClickListener {
  public boolean onMarkerLongClick(MarkerClickEvent event) {
    return false;
  }
}
