// Stands in for the native viewer's custom overlays handler interface (a SWIG director class).
package com.obsatro.mapviewer2.mapviewer;

public class IMapViewer2CustomOverlaysHandler {
  public void OnMapViewer2SurfaceChanged(CMapViewer2 mapViewer, long width, long height) {
  }

  public void OnMapViewer2CustomOverlayDraw(CMapViewer2 mapViewer, TiMapViewer2StockLayer layer) {
  }
}
