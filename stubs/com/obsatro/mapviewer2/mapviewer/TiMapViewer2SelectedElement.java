// Stands in for the native viewer's selected element: the handle of a hit custom element.
package com.obsatro.mapviewer2.mapviewer;

public class TiMapViewer2SelectedElement {
  private final long customElementHandle;

  TiMapViewer2SelectedElement(long customElementHandle) {
    this.customElementHandle = customElementHandle;
  }

  public long getCustomElementHandle() {
    return customElementHandle;
  }
}
