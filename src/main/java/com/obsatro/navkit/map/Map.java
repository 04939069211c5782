package com.obsatro.navkit.map;

import com.obsatro.navkit.map.camera.Camera;
import com.obsatro.navkit.map.camera.CameraProperties;

/**
 * The map: its camera, style, layers and view region.
 */
public class Map {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public Map(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Map obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapJNI.delete_Map(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Hands back the proxy of a newly added map object.
   */
  public static <T> T getProxy(T proxy) {
    return proxy;
  }

  /**
   * The camera belongs to the map, so its wrapper does not own it.
   */
  public Camera getCamera() {
    return new Camera(TomTomNavKitMapJNI.Map_getCamera(swigCPtr, this), false);
  }

  /**
   * Loads a JSON map style.
   */
  public void setStyle(String style) throws InvalidStyleDefinition, NoStyleAvailable {
    TomTomNavKitMapJNI.Map_setStyle(swigCPtr, this, style);
  }

  /**
   * Adds the custom layer of the style with the given id. It can be added once.
   */
  public Layer addLayer(String layerId) throws DuplicateLayerId, LayerNotFound {
    return new Layer(TomTomNavKitMapJNI.Map_addLayer__SWIG_0(swigCPtr, this, layerId), false);
  }

  /**
   * Adds an unnamed layer.
   */
  public Layer addLayer() {
    return new Layer(TomTomNavKitMapJNI.Map_addLayer__SWIG_1(swigCPtr, this), false);
  }

  /**
   * Removes a layer, wherever it is in the layer tree.
   */
  public void removeLayer(Layer layer) {
    TomTomNavKitMapJNI.Map_removeLayer(swigCPtr, this, Layer.getCPtr(layer), layer);
  }

  /**
   * Returns camera properties, centred on the coordinates, that show them all inside the view less
   * the padding in pixels. The camera itself does not move.
   */
  public CameraProperties fitCoordinatesToSafeArea(CoordinateVector coordinates, int padding) {
    return new CameraProperties(TomTomNavKitMapJNI.Map_fitCoordinatesToSafeArea(swigCPtr, this, CoordinateVector.getCPtr(coordinates), coordinates, padding), true);
  }

  /**
   * Returns the coordinate shown at a point of the surface, owned by the caller.
   */
  public Coordinate screenToCoordinate(Point point) {
    return new Coordinate(TomTomNavKitMapJNI.Map_screenToCoordinate(swigCPtr, this, Point.getCPtr(point), point), true);
  }

  /**
   * Returns the region the map view currently shows.
   */
  public Bounds getBounds() {
    return new Bounds(TomTomNavKitMapJNI.Map_getBounds(swigCPtr, this), true);
  }

  /**
   * Sets the language of the map labels, as a BCP 47 language tag.
   */
  public void setPreferredLanguage(String language) {
    TomTomNavKitMapJNI.Map_setPreferredLanguage(swigCPtr, this, language);
  }

  /**
   * Returns a layer of the style.
   */
  public StyleLayer getStyleLayer(String layerId) throws LayerNotFound {
    return new StyleLayer(TomTomNavKitMapJNI.Map_getStyleLayer(swigCPtr, this, layerId), true);
  }

  /**
   * Error thrown when a style is not a valid style definition.
   */
  public static class InvalidStyleDefinition extends Exception {
    public InvalidStyleDefinition(String s) {
      super(s);
    }
  }

  /**
   * Error thrown when no style is given.
   */
  public static class NoStyleAvailable extends Exception {
    public NoStyleAvailable(String s) {
      super(s);
    }
  }

  /**
   * Error thrown when the style has no such layer.
   */
  public static class LayerNotFound extends Exception {
    public LayerNotFound(String s) {
      super(s);
    }
  }

  /**
   * Error thrown when a style layer is added a second time.
   */
  public static class DuplicateLayerId extends Exception {
    public DuplicateLayerId(String s) {
      super(s);
    }
  }
}
