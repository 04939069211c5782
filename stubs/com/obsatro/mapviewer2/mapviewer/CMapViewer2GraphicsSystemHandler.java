// Stands in for the native viewer's graphics system: it draws no map itself. The surface size goes
// to the camera and the overlay handlers; each frame of an active viewer calls the handlers' draw
// for their stock layers that are visible, bottom layer first. A viewer told at surface creation
// that it has no graphics system (None) draws nothing.
package com.obsatro.mapviewer2.mapviewer;

import java.util.Map;

public class CMapViewer2GraphicsSystemHandler {
  private final CMapViewer2 viewer;
  private final CMapViewer2Layers layers;
  private final CMapViewer2VisualFeaturesConfiguration visualFeatures;
  private TiMapViewer2GraphicsSystem system;

  CMapViewer2GraphicsSystemHandler(CMapViewer2 viewer, CMapViewer2Layers layers, CMapViewer2VisualFeaturesConfiguration visualFeatures) {
    this.viewer = viewer;
    this.layers = layers;
    this.visualFeatures = visualFeatures;
  }

  public void OnSurfaceCreated(TiMapViewer2GraphicsSystem system, TiMapViewer2PixelFormat format) {
    this.system = system;
  }

  public void OnSurfaceChanged(long width, long height) {
    viewer.GetViewControl().setSurfaceSize(width, height);
    for (IMapViewer2CustomOverlaysHandler handler : visualFeatures.overlaysHandlers.values()) {
      handler.OnMapViewer2SurfaceChanged(viewer, width, height);
    }
  }

  public void OnDrawFrame() {
    if (viewer.IsActive() && system != TiMapViewer2GraphicsSystem.EiMapViewer2None) {
      for (Map.Entry<TiMapViewer2StockLayer, IMapViewer2CustomOverlaysHandler> entry : visualFeatures.overlaysHandlers.entrySet()) {
        if (layers.isVisible(entry.getKey().ordinal())) {
          entry.getValue().OnMapViewer2CustomOverlayDraw(viewer, entry.getKey());
        }
      }
    }
  }
}
