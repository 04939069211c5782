// Stands in for the native viewer's camera observer interface (a SWIG director class).
package com.obsatro.mapviewer2.mapviewer;

public class IMapViewer2CameraObserver {
  public void OnMapViewer2ViewBoundsChanged(CMapViewer2 mapViewer, TiMapViewer2WorldCoordinates firstWorldCorner, TiMapViewer2WorldCoordinates secondWorldCorner) {
  }

  public void OnMapViewer2LookAtPositionChanged(CMapViewer2 mapViewer, TiMapViewer2WorldCoordinates positionInViewportCenter) {
  }
}
