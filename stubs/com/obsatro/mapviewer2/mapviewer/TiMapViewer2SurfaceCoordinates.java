// Stands in for the native viewer's surface coordinates (pixels from the top-left corner): a plain
// value, with nothing to free.
package com.obsatro.mapviewer2.mapviewer;

public class TiMapViewer2SurfaceCoordinates {
  final int x;
  final int y;

  public TiMapViewer2SurfaceCoordinates(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public void delete() {
  }
}
