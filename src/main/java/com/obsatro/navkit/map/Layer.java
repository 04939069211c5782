package com.obsatro.navkit.map;

/**
 * Layers are a way to group map objects, for example circles, markers and polygons.
 * Layers can be hierarchically structured.
 */
public class Layer {
  /**
   * swigCPtr is the native address and becomes 0 once deleted. swigCMemOwn says whether delete
   * must free the native object.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public Layer(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null layer maps to pointer 0.
   */
  public static long getCPtr(Layer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before the native delete and the pointer is zeroed. Repeated calls,
   * including the one from finalize, therefore free the native object at most once. Non-owning
   * wrappers only drop the pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapJNI.delete_Layer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Adds new circle to the map.
   *
   * @return Reference to circle proxy object.
   */
  public Circle addCircle(CircleBuilder args) throws IllegalArgumentException {
    return Map.getProxy(_internal_addCirclePtr(args));
  }

  /**
   * Adds new line to the map.
   *
   * @return Reference to line proxy object.
   */
  public Line addLine(LineBuilder args) throws IllegalArgumentException {
    return Map.getProxy(_internal_addLinePtr(args));
  }

  /**
   * Adds new marker to the map.
   *
   * @return Reference to marker proxy object.
   */
  public Marker addMarker(MarkerBuilder args) throws IllegalArgumentException {
    return Map.getProxy(_internal_addMarkerPtr(args));
  }

  /**
   * Adds new polygon to the map.
   *
   * @return Reference to polygon proxy object.
   */
  public Polygon addPolygon(PolygonBuilder args) throws IllegalArgumentException {
    return Map.getProxy(_internal_addPolygonPtr(args));
  }

  /**
   * Adds new route to the map.
   *
   * @return Reference to route proxy object.
   */
  public Route addRoute(RouteBuilder args) throws IllegalArgumentException {
    return Map.getProxy(_internal_addRoutePtr(args));
  }

  /**
   * Creates a sub-layer of the layer.
   */
  public Layer addLayer() {
    // The returned sub-layer wrapper does not own its native object, so deleting the wrapper never
    // frees the sub-layer itself. removeLayer is the way to remove it.
    return new Layer(TomTomNavKitMapJNI.Layer_addLayer(swigCPtr, this), false);
  }

  /**
   * Removes previously created sub-layer.
   */
  public void removeLayer(Layer layer) {
    // Passing the Java object along with its pointer keeps it reachable for the length of the
    // native call. A null layer is sent as pointer 0.
    TomTomNavKitMapJNI.Layer_removeLayer(swigCPtr, this, Layer.getCPtr(layer), layer);
  }

  /**
   * Moves previously created sub-layer to new position.
   */
  public void moveLayer(Layer layer, long newPosition) {
    TomTomNavKitMapJNI.Layer_moveLayer(swigCPtr, this, Layer.getCPtr(layer), layer, newPosition);
  }

  /**
   * Moves previously created sub-layer to top of layer stacking order.
   */
  public void moveLayerToTop(Layer layer) {
    TomTomNavKitMapJNI.Layer_moveLayerToTop(swigCPtr, this, Layer.getCPtr(layer), layer);
  }

  /**
   * Adds new marker to the map returning the marker proxy, or null if none was created.
   */
  public Marker _internal_addMarkerPtr(MarkerBuilder args) throws IllegalArgumentException {
    // The returned wrapper owns the native marker, so delete or finalization frees it. A 0 pointer
    // from native code becomes null.
    long cPtr = TomTomNavKitMapJNI.Layer__internal_addMarkerPtr(swigCPtr, this, MarkerBuilder.getCPtr(args), args);
    return (cPtr == 0) ? null : new Marker(cPtr, true);
  }

  /**
   * Removes previously added marker from the map.
   */
  public void removeMarker(Marker marker) {
    TomTomNavKitMapJNI.Layer_removeMarker(swigCPtr, this, Marker.getCPtr(marker), marker);
  }

  /**
   * Adds new line to the map returning the line proxy, or null if none was created.
   */
  public Line _internal_addLinePtr(LineBuilder args) throws IllegalArgumentException {
    long cPtr = TomTomNavKitMapJNI.Layer__internal_addLinePtr(swigCPtr, this, LineBuilder.getCPtr(args), args);
    return (cPtr == 0) ? null : new Line(cPtr, true);
  }

  /**
   * Removes previously added line from the map.
   */
  public void removeLine(Line line) {
    TomTomNavKitMapJNI.Layer_removeLine(swigCPtr, this, Line.getCPtr(line), line);
  }

  /**
   * Adds new arrow to the map.
   *
   * @return Reference to arrow proxy object, or null if none was created.
   */
  public Arrow addArrow(ArrowBuilder args) {
    // Unlike the _internal_ add methods, this returns the owning wrapper directly, and so do
    // addCurtain and addPolygonOverlay.
    long cPtr = TomTomNavKitMapJNI.Layer_addArrow(swigCPtr, this, ArrowBuilder.getCPtr(args), args);
    return (cPtr == 0) ? null : new Arrow(cPtr, true);
  }

  /**
   * Removes previously added arrow from the map.
   */
  public void removeArrow(Arrow arrow) {
    TomTomNavKitMapJNI.Layer_removeArrow(swigCPtr, this, Arrow.getCPtr(arrow), arrow);
  }

  /**
   * Adds new route to the map returning the route proxy, or null if none was created.
   */
  public Route _internal_addRoutePtr(RouteBuilder args) throws IllegalArgumentException {
    long cPtr = TomTomNavKitMapJNI.Layer__internal_addRoutePtr(swigCPtr, this, RouteBuilder.getCPtr(args), args);
    return (cPtr == 0) ? null : new Route(cPtr, true);
  }

  /**
   * Removes previously added route from the map.
   */
  public void removeRoute(Route route) {
    TomTomNavKitMapJNI.Layer_removeRoute(swigCPtr, this, Route.getCPtr(route), route);
  }

  /**
   * Adds new circle to the map returning the circle proxy, or null if none was created.
   */
  public Circle _internal_addCirclePtr(CircleBuilder args) throws IllegalArgumentException {
    long cPtr = TomTomNavKitMapJNI.Layer__internal_addCirclePtr(swigCPtr, this, CircleBuilder.getCPtr(args), args);
    return (cPtr == 0) ? null : new Circle(cPtr, true);
  }

  /**
   * Removes previously added circle from the map.
   */
  public void removeCircle(Circle circle) {
    TomTomNavKitMapJNI.Layer_removeCircle(swigCPtr, this, Circle.getCPtr(circle), circle);
  }

  /**
   * Adds new curtain to the map.
   *
   * @return Reference to curtain proxy object, or null if none was created.
   */
  public Curtain addCurtain(CurtainBuilder args) throws IllegalArgumentException {
    long cPtr = TomTomNavKitMapJNI.Layer_addCurtain(swigCPtr, this, CurtainBuilder.getCPtr(args), args);
    return (cPtr == 0) ? null : new Curtain(cPtr, true);
  }

  /**
   * Removes previously added curtain from the map.
   */
  public void removeCurtain(Curtain curtain) {
    TomTomNavKitMapJNI.Layer_removeCurtain(swigCPtr, this, Curtain.getCPtr(curtain), curtain);
  }

  /**
   * Adds new polygon to the map returning the polygon proxy, or null if none was created.
   */
  public Polygon _internal_addPolygonPtr(PolygonBuilder args) throws IllegalArgumentException {
    long cPtr = TomTomNavKitMapJNI.Layer__internal_addPolygonPtr(swigCPtr, this, PolygonBuilder.getCPtr(args), args);
    return (cPtr == 0) ? null : new Polygon(cPtr, true);
  }

  /**
   * Removes previously added polygon from the map.
   */
  public void removePolygon(Polygon polygon) {
    TomTomNavKitMapJNI.Layer_removePolygon(swigCPtr, this, Polygon.getCPtr(polygon), polygon);
  }

  /**
   * Adds new polygon overlay to the layer.
   *
   * @return Reference to polygon overlay, or null if none was created.
   */
  public PolygonOverlay addPolygonOverlay(PolygonOverlayBuilder args) throws IllegalArgumentException {
    long cPtr = TomTomNavKitMapJNI.Layer_addPolygonOverlay(swigCPtr, this, PolygonOverlayBuilder.getCPtr(args), args);
    return (cPtr == 0) ? null : new PolygonOverlay(cPtr, true);
  }

  /**
   * Removes previously added polygon overlay from the layer.
   */
  public void removePolygonOverlay(PolygonOverlay arg) {
    TomTomNavKitMapJNI.Layer_removePolygonOverlay(swigCPtr, this, PolygonOverlay.getCPtr(arg), arg);
  }

  /**
   * Sets layer visibility.
   */
  public void setVisibility(boolean newVisibility) {
    TomTomNavKitMapJNI.Layer_setVisibility(swigCPtr, this, newVisibility);
  }

  /**
   * Resets layer visibility.
   */
  public void resetVisibility() {
    TomTomNavKitMapJNI.Layer_resetVisibility(swigCPtr, this);
  }

  /**
   * Queries if the layer is visible.
   */
  public boolean isVisible() {
    return TomTomNavKitMapJNI.Layer_isVisible(swigCPtr, this);
  }

  /**
   * Bulk edit mode that groups a number of add or remove operations on a layer
   * until the batch is committed.
   */
  public static class Batch {
    /**
     * Follows the same pointer and ownership rules as Layer.
     */
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    public Batch(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    public static long getCPtr(Batch obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
      delete();
    }

    /**
     * Frees the native batch at most once, under the same rules as Layer.delete.
     */
    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          TomTomNavKitMapJNI.delete_Layer_Batch(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    /**
     * close only commits, so closing a batch that was already committed throws AlreadyCommitted.
     */
    public void close() throws Exception {
      commit();
    }

    /**
     * Both constructors take ownership of the new native batch. AlreadyStarted is raised when the
     * layer already has a batch running.
     */
    public Batch(Layer layer, Mode mode) throws AlreadyStarted {
      this(TomTomNavKitMapJNI.new_Layer_Batch__SWIG_0(Layer.getCPtr(layer), layer, mode.swigValue()), true);
    }

    public Batch(Layer layer) throws AlreadyStarted {
      this(TomTomNavKitMapJNI.new_Layer_Batch__SWIG_1(Layer.getCPtr(layer), layer), true);
    }

    /**
     * Commits the batch editing.
     *
     * @throws AlreadyCommitted if already committed.
     */
    public void commit() throws AlreadyCommitted {
      TomTomNavKitMapJNI.Layer_Batch_commit(swigCPtr, this);
    }

    /**
     * Specifies how batch is handled on sub-layers.
     */
    public enum Mode {
      /**
       * kNonReentrant is 0 and kReentrant is 1. swigValue is what reaches native code.
       */
      kNonReentrant, kReentrant;
      public final int swigValue() {
        return swigValue;
      }

      public static Mode swigToEnum(int swigValue) {
        Mode[] swigValues = Mode.class.getEnumConstants();
        if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
          return swigValues[swigValue];
        for (Mode swigEnum : swigValues)
          if (swigEnum.swigValue == swigValue)
            return swigEnum;
        throw new IllegalArgumentException("No enum " + Mode.class + " with value " + swigValue);
      }

      private Mode() {
        this.swigValue = SwigNext.next++;
      }

      private Mode(int swigValue) {
        this.swigValue = swigValue;
        SwigNext.next = swigValue+1;
      }

      private Mode(Mode swigEnum) {
        this.swigValue = swigEnum.swigValue;
        SwigNext.next = this.swigValue+1;
      }

      private final int swigValue;

      private static class SwigNext {
        private static int next = 0;
      }
    }

    /**
     * Error thrown when commit() is called for an already committed batch.
     */
    public static class AlreadyCommitted extends Exception {
      /**
       * Holds no native state, so delete, and the finalize that calls it, do nothing.
       */
      public AlreadyCommitted(String s) {
        super(s);
      }

      protected void finalize() {
        delete();
      }

      public synchronized void delete() {
      }
    }

    /**
     * Error thrown when a batch cannot be started because one is already started.
     */
    public static class AlreadyStarted extends Exception {
      /**
       * Holds no native state, so delete, and the finalize that calls it, do nothing.
       */
      public AlreadyStarted(String s) {
        super(s);
      }

      protected void finalize() {
        delete();
      }

      public synchronized void delete() {
      }
    }

  }

}
