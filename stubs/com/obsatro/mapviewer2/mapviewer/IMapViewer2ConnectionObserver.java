// Stands in for the native viewer's connection observer interface (a SWIG director class).
package com.obsatro.mapviewer2.mapviewer;

public class IMapViewer2ConnectionObserver {
  public void OnMapViewer2ConnectedToNavKit(CMapViewer2 mapViewer) {
  }

  public void OnMapViewer2ConnectionToNavKitLost(CMapViewer2 mapViewer) {
  }
}
