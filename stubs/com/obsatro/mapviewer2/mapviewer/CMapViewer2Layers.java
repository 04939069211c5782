// Stands in for the native viewer's layers: visibility per layer id (stock layers by their
// ordinal) and the bottom-to-top order of the custom layers, whose ids follow the stock ones.
package com.obsatro.mapviewer2.mapviewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CMapViewer2Layers {
  private final Map<Long, Boolean> visibility = new HashMap<>();
  final List<Long> order = new ArrayList<>();
  private long nextId = TiMapViewer2StockLayer.values().length;

  public void SetLayerVisibility(long layerId, boolean visible) {
    visibility.put(layerId, visible);
  }

  /**
   * The new layer lies just above the lower layer, or on top of all when there is no such layer.
   */
  public long CreateCustomLayer(long lowerLayerId) {
    long id = nextId++;
    insert(id, lowerLayerId);
    return id;
  }

  public void ReleaseCustomLayer(long layerId) {
    order.remove(layerId);
    visibility.remove(layerId);
  }

  public void SetCustomLayerOrder(long layerId, long lowerLayerId) {
    if (order.remove(layerId)) {
      insert(layerId, lowerLayerId);
    }
  }

  boolean isVisible(long layerId) {
    return visibility.getOrDefault(layerId, true);
  }

  private void insert(long layerId, long lowerLayerId) {
    int lower = order.indexOf(lowerLayerId);
    order.add(lower < 0 ? order.size() : lower + 1, layerId);
  }
}
