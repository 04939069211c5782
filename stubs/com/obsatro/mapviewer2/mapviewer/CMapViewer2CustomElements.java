// Stands in for the native viewer's custom elements: the position of each element added from JSON
// (an array of objects with "latitude" and "longitude") and the custom layer holding it.
package com.obsatro.mapviewer2.mapviewer;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.LinkedHashMap;
import java.util.Map;

public class CMapViewer2CustomElements {
  private final CMapViewer2Layers layers;
  final Map<Long, Element> elements = new LinkedHashMap<>();
  private long nextId = 1;

  CMapViewer2CustomElements(CMapViewer2Layers layers) {
    this.layers = layers;
  }

  /**
   * Returns one id per element, or null when the layer is no custom layer or the JSON is not such
   * an array.
   */
  public long[] AddCustomElementsFromJson(long layerId, String json) {
    if (!layers.order.contains(layerId)) {
      return null;
    }
    try {
      JSONArray array = new JSONArray(json);
      Element[] added = new Element[array.length()];
      for (int i = 0; i < added.length; i++) {
        added[i] = new Element(layerId, array.getJSONObject(i).getDouble("latitude"), array.getJSONObject(i).getDouble("longitude"));
      }
      long[] ids = new long[added.length];
      for (int i = 0; i < ids.length; i++) {
        ids[i] = nextId++;
        elements.put(ids[i], added[i]);
      }
      return ids;
    } catch (JSONException e) {
      return null;
    }
  }

  public void ReleaseCustomElement(long id) {
    elements.remove(id);
  }

  public void ReleaseCustomElements(long[] ids) {
    for (long id : ids) {
      elements.remove(id);
    }
  }

  record Element(long layerId, double latitude, double longitude) {
  }
}
