// Stands in for the native viewer's viewport coordinates (-Integer.MAX_VALUE to Integer.MAX_VALUE
// across the surface on both axes, y downwards): a plain value, with nothing to free.
package com.obsatro.mapviewer2.mapviewer;

public class TiMapViewer2ViewportCoordinates {
  final int x;
  final int y;

  public TiMapViewer2ViewportCoordinates(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public void delete() {
  }
}
