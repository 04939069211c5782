// Stands in for the native map viewer: the viewer's state lives in plain Java objects. There is no
// navigation server here: the "connected" callback is posted to the main looper once the viewer
// is constructed, the reflection address is not used, and nothing else of a connection happens.
package com.obsatro.mapviewer2.mapviewer;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CMapViewer2 {
  private static long nextCPtr = 1;

  private long swigCPtr = nextCPtr++;
  private boolean active;
  private final CMapViewer2ViewControl viewControl;
  private final CMapViewer2Layers layers = new CMapViewer2Layers();
  private final CMapViewer2CustomElements customElements = new CMapViewer2CustomElements(layers);
  private final CMapViewer2ColorScheme colorScheme;
  private final CMapViewer2VisualFeaturesConfiguration visualFeatures = new CMapViewer2VisualFeaturesConfiguration();
  private final CMapViewer2GraphicsSystemHandler graphicsHandler;

  public CMapViewer2(String dataPath, long dpi, int reflectionPort, IMapViewer2ConnectionObserver observer) {
    this(dataPath, dpi, observer);
  }

  public CMapViewer2(String dataPath, long dpi, int reflectionPort, IMapViewer2ConnectionObserver observer, String customizationPath) {
    this(dataPath, dpi, observer);
  }

  public CMapViewer2(String dataPath, long dpi, String sceneReflectionAddress, IMapViewer2ConnectionObserver observer, String customizationPath) {
    this(dataPath, dpi, observer);
  }

  private CMapViewer2(String dataPath, long dpi, IMapViewer2ConnectionObserver observer) {
    viewControl = new CMapViewer2ViewControl(this, dpi);
    colorScheme = new CMapViewer2ColorScheme(dataPath);
    graphicsHandler = new CMapViewer2GraphicsSystemHandler(this, layers, visualFeatures);
    new Handler(Looper.getMainLooper()).post(() -> {
      // A viewer deleted before the looper ran never connects.
      if (swigCPtr != 0) {
        observer.OnMapViewer2ConnectedToNavKit(this);
      }
    });
  }

  public static long getCPtr(CMapViewer2 obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    swigCPtr = 0;
  }

  public boolean IsActive() {
    return active;
  }

  public void SetActive(boolean active) {
    this.active = active;
  }

  public CMapViewer2GraphicsSystemHandler GetGraphicsSystemHandler() {
    return graphicsHandler;
  }

  public CMapViewer2ViewControl GetViewControl() {
    return viewControl;
  }

  public CMapViewer2Layers GetLayers() {
    return layers;
  }

  public CMapViewer2CustomElements GetCustomElements() {
    return customElements;
  }

  public CMapViewer2ColorScheme GetColorScheme() {
    return colorScheme;
  }

  public CMapViewer2VisualFeaturesConfiguration GetVisualFeaturesConfiguration() {
    return visualFeatures;
  }

  /**
   * Custom elements of visible layers lying within a touch radius (about 4 mm) of the point are
   * reported, elements of higher layers first and then the nearest, at most max of them; the
   * callback stops the reports by returning false. With no hit it is called once with null.
   */
  public void SelectElementsViaViewport(TiMapViewer2ViewportCoordinates point, TiMapViewer2SelectableElementType[] types, long max, IMapViewer2SelectionCallback callback) {
    Map<Long, Double> distances = new HashMap<>();
    if (Arrays.asList(types).contains(TiMapViewer2SelectableElementType.EiMapViewer2SelectableCustomElement)) {
      for (Map.Entry<Long, CMapViewer2CustomElements.Element> entry : customElements.elements.entrySet()) {
        CMapViewer2CustomElements.Element element = entry.getValue();
        double distance = viewControl.pixelDistance(point, element.latitude(), element.longitude());
        if (layers.order.contains(element.layerId()) && layers.isVisible(element.layerId()) && distance <= viewControl.touchRadius()) {
          distances.put(entry.getKey(), distance);
        }
      }
    }
    List<Long> hits = new ArrayList<>(distances.keySet());
    hits.sort(Comparator.comparingInt((Long id) -> -layers.order.indexOf(customElements.elements.get(id).layerId()))
        .thenComparingDouble(distances::get));
    int count = (int) Math.min(max, hits.size());
    if (count == 0) {
      callback.OnMapViewer2ElementSelected(this, true, null);
    }
    for (int i = 0; i < count; i++) {
      if (!callback.OnMapViewer2ElementSelected(this, i == count - 1, new TiMapViewer2SelectedElement(hits.get(i)))) {
        break;
      }
    }
  }
}
