package com.obsatro.navkit.map;

/**
 * Called when a marker is tapped. Returning true stops the markers below from being called.
 */
public class MarkerClickListener {
  public boolean onMarkerClick(MarkerClickEvent event) {
    return false;
  }
}
