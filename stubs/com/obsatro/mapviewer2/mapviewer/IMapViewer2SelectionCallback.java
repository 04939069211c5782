// Stands in for the native viewer's selection callback interface (a SWIG director class).
package com.obsatro.mapviewer2.mapviewer;

public class IMapViewer2SelectionCallback {
  /**
   * Returning false stops the reports of further elements.
   */
  public boolean OnMapViewer2ElementSelected(CMapViewer2 mapViewer, boolean isLastElement, TiMapViewer2SelectedElement element) {
    return false;
  }
}
