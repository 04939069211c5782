// Stands in for the native viewer's visual features: the custom overlay handler of each stock
// layer. The stand-in has no roads, so there are no restrictions to show on them.
package com.obsatro.mapviewer2.mapviewer;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class CMapViewer2VisualFeaturesConfiguration {
  final Map<TiMapViewer2StockLayer, IMapViewer2CustomOverlaysHandler> overlaysHandlers = new ConcurrentSkipListMap<>();

  public void RegisterCustomOverlaysHandler(TiMapViewer2StockLayer layer, IMapViewer2CustomOverlaysHandler handler) {
    overlaysHandlers.put(layer, handler);
  }

  public void SetShowHeavyVehicleRestrictionsOnRoads(boolean show) {
  }
}
