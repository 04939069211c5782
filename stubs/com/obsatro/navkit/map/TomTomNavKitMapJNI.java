/*
 * Stands in for the native map engine's JNI entry points of com.obsatro.navkit.map: plain static
 * Java methods over the engine objects that NavKitEngine keeps under long handles. The holder, map,
 * surface adapter, interaction and driving context sink of one map share its handle.
 */
package com.obsatro.navkit.map;

import android.content.res.AssetManager;

import com.obsatro.navkit.map.NavKitEngine.Item;
import com.obsatro.navkit.map.NavKitEngine.LayerState;
import com.obsatro.navkit.map.NavKitEngine.MapState;

import java.util.ArrayList;

import static com.obsatro.navkit.map.NavKitEngine.coord;
import static com.obsatro.navkit.map.NavKitEngine.free;
import static com.obsatro.navkit.map.NavKitEngine.get;
import static com.obsatro.navkit.map.NavKitEngine.map;
import static com.obsatro.navkit.map.NavKitEngine.put;

public class TomTomNavKitMapJNI {

  public static long nativeGetCpuCoreCount() {
    return Runtime.getRuntime().availableProcessors();
  }

  /** The stand-in reads no assets, so it has no use for the asset manager. */
  public static void nativeSetAssetManager(AssetManager assetManager) {
  }

  private static LayerState layer(long cPtr) {
    return get(cPtr, LayerState.class);
  }

  private static Item item(long cPtr) {
    return get(cPtr, Item.class);
  }

  private static int[] point(long cPtr) {
    return get(cPtr, int[].class);
  }

  /** Removes a map object from its layer, if it is on one, and frees it; also frees builders. */
  private static void deleteItem(long cPtr) {
    Object found = NavKitEngine.find(cPtr);
    if (found instanceof Item && ((Item) found).layer != null) {
      LayerState layer = ((Item) found).layer;
      layer.map.removeItem(layer, found);
    }
    free(cPtr);
  }

  // MapHolder

  public static long MapHolder_createInstance(Environment environment) throws InvalidEnvironment {
    if (environment == null || environment.getDpi() <= 0) {
      throw new InvalidEnvironment("The environment must be given and have a positive dpi");
    }
    return new MapState(environment).handle;
  }

  public static long MapHolder_getMap(long cPtr, MapHolder self) {
    return map(cPtr).handle;
  }

  public static long MapHolder_getSurfaceAdapter(long cPtr, MapHolder self) {
    return map(cPtr).handle;
  }

  public static long MapHolder_getInteraction(long cPtr, MapHolder self) {
    return map(cPtr).handle;
  }

  public static void MapHolder_pause(long cPtr, MapHolder self) {
    map(cPtr).setResumed(false);
  }

  public static void MapHolder_resume(long cPtr, MapHolder self) {
    map(cPtr).setResumed(true);
  }

  public static void MapHolder_setDrivingContextProvider(long cPtr, MapHolder self, DrivingContextProvider provider) {
    if (provider != null) {
      provider.setDrivingContextSink(new DrivingContextProvider.DrivingContextSink(map(cPtr).handle, false));
    }
  }

  public static void delete_MapHolder(long cPtr) {
    free(cPtr);
  }

  public static void DrivingContextProvider_DrivingContextSink_onDrivingContextChange(long cPtr, DrivingContextProvider.DrivingContextSink self, long context, DrivingContext context_, long applyAfterTime) {
    // The stand-in applies the context at once.
    map(cPtr).drive(get(context, NavKitEngine.DrivingValue.class));
  }

  public static void delete_DrivingContextProvider_DrivingContextSink(long cPtr) {
    free(cPtr);
  }

  // Map

  public static long Map_getCamera(long cPtr, Map self) {
    return map(cPtr).handle;
  }

  public static void Map_setStyle(long cPtr, Map self, String style) throws Map.InvalidStyleDefinition, Map.NoStyleAvailable {
    map(cPtr).setStyle(style);
  }

  public static long Map_addLayer__SWIG_0(long cPtr, Map self, String layerId) throws Map.DuplicateLayerId, Map.LayerNotFound {
    return map(cPtr).addStyleLayer(layerId);
  }

  public static long Map_addLayer__SWIG_1(long cPtr, Map self) {
    return map(cPtr).addLayer(null);
  }

  public static void Map_removeLayer(long cPtr, Map self, long layer, Layer layer_) {
    map(cPtr).removeLayer(null, layer);
  }

  public static long Map_fitCoordinatesToSafeArea(long cPtr, Map self, long coordinates, CoordinateVector coordinates_, int padding) {
    return put(map(cPtr).fit(get(coordinates, NavKitEngine.CoordList.class), padding));
  }

  public static long Map_screenToCoordinate(long cPtr, Map self, long point, Point point_) {
    return put(map(cPtr).screenToCoordinate(point(point)));
  }

  public static long Map_getBounds(long cPtr, Map self) {
    return put(map(cPtr).bounds());
  }

  public static void Map_setPreferredLanguage(long cPtr, Map self, String language) {
    map(cPtr).setLanguage(language);
  }

  public static long Map_getStyleLayer(long cPtr, Map self, String layerId) throws Map.LayerNotFound {
    if (!map(cPtr).hasStyleLayer(layerId)) {
      throw new Map.LayerNotFound("The style has no layer " + layerId);
    }
    return put(new NavKitEngine.StyleLayerRef(map(cPtr), layerId));
  }

  public static void delete_Map(long cPtr) {
    free(cPtr);
  }

  public static void StyleLayer_setVisibility(long cPtr, StyleLayer self, boolean visible) {
    NavKitEngine.StyleLayerRef styleLayer = get(cPtr, NavKitEngine.StyleLayerRef.class);
    styleLayer.map().setStyleLayerVisible(styleLayer.id(), visible);
  }

  public static void delete_StyleLayer(long cPtr) {
    free(cPtr);
  }

  // SurfaceAdapter

  public static void SurfaceAdapter_setDelegate(long cPtr, SurfaceAdapter self, SurfaceAdapter.SurfaceAdapterDelegate delegate) {
    map(cPtr).setDelegate(delegate);
  }

  public static void SurfaceAdapter_onSurfaceCreated(long cPtr, SurfaceAdapter self) {
    map(cPtr).surfaceCreated();
  }

  public static void SurfaceAdapter_onSurfaceChanged(long cPtr, SurfaceAdapter self, int width, int height) throws SurfaceAdapter.InvalidThreadAccess, SurfaceAdapter.NotYetInitialized {
    map(cPtr).surfaceChanged(width, height);
  }

  /** The stand-in renders nothing; a frame only checks the thread. */
  public static void SurfaceAdapter_onDrawFrame(long cPtr, SurfaceAdapter self) throws SurfaceAdapter.InvalidThreadAccess, SurfaceAdapter.NotYetInitialized {
    map(cPtr).checkRenderThread();
  }

  public static void delete_SurfaceAdapter(long cPtr) {
    free(cPtr);
  }

  // Interaction; the stand-in has no fling or inertia, so the end velocities are not used.

  public static void Interaction_panBegin(long cPtr, Interaction self, long point, Point point_) {
    map(cPtr).panBegin(point(point));
  }

  public static void Interaction_panUpdate(long cPtr, Interaction self, long translation, Point translation_) {
    map(cPtr).panUpdate(point(translation));
  }

  public static void Interaction_panEnd(long cPtr, Interaction self, long velocity, Point velocity_) {
    map(cPtr).panEnd();
  }

  public static void Interaction_pinchBegin(long cPtr, Interaction self, long focus, Point focus_) {
    map(cPtr).pinchBegin(point(focus));
  }

  public static void Interaction_pinchUpdate(long cPtr, Interaction self, long focus, Point focus_, float ratio) {
    map(cPtr).pinchUpdate(point(focus), ratio);
  }

  public static void Interaction_pinchEnd(long cPtr, Interaction self, float velocity) {
    map(cPtr).pinchEnd();
  }

  public static void Interaction_rotateBegin(long cPtr, Interaction self, long focus, Point focus_) {
    map(cPtr).rotateBegin();
  }

  public static void Interaction_rotateUpdate(long cPtr, Interaction self, long focus, Point focus_, float radians) {
    map(cPtr).rotateUpdate(radians);
  }

  public static void Interaction_rotateEnd(long cPtr, Interaction self, float velocity) {
  }

  public static void Interaction_tiltBegin(long cPtr, Interaction self, long anchor, Point anchor_) {
    map(cPtr).tiltBegin();
  }

  public static void Interaction_tiltUpdate(long cPtr, Interaction self, int translationY) {
    map(cPtr).tiltUpdate(translationY);
  }

  public static void Interaction_tiltEnd(long cPtr, Interaction self, int velocity) {
  }

  public static boolean Interaction_tap(long cPtr, Interaction self, long point, Point point_) {
    return map(cPtr).hitTest(point(point), NavKitEngine.TAP);
  }

  public static void Interaction_doubleTap(long cPtr, Interaction self, long point, Point point_) {
    map(cPtr).zoomAbout(point(point), 0.5);
  }

  public static void Interaction_twoFingerTap(long cPtr, Interaction self, long point, Point point_) {
    map(cPtr).zoomAbout(point(point), 2);
  }

  public static boolean Interaction_longPress(long cPtr, Interaction self, long point, Point point_) {
    return map(cPtr).hitTest(point(point), NavKitEngine.LONG_PRESS);
  }

  public static boolean Interaction_longPressRelease(long cPtr, Interaction self, long point, Point point_) {
    return map(cPtr).hitTest(point(point), NavKitEngine.LONG_PRESS_RELEASE);
  }

  public static void delete_Interaction(long cPtr) {
    free(cPtr);
  }

  // Layer

  public static long Layer_addLayer(long cPtr, Layer self) {
    return layer(cPtr).map.addLayer(layer(cPtr));
  }

  public static void Layer_removeLayer(long cPtr, Layer self, long layer, Layer layer_) {
    layer(cPtr).map.removeLayer(layer(cPtr), layer);
  }

  public static void Layer_moveLayer(long cPtr, Layer self, long layer, Layer layer_, long newPosition) {
    layer(cPtr).map.moveLayer(layer(cPtr), layer, newPosition);
  }

  public static void Layer_moveLayerToTop(long cPtr, Layer self, long layer, Layer layer_) {
    layer(cPtr).map.moveLayer(layer(cPtr), layer, Long.MAX_VALUE);
  }

  public static void Layer_setVisibility(long cPtr, Layer self, boolean visible) {
    layer(cPtr).map.setVisible(layer(cPtr), visible);
  }

  public static void Layer_resetVisibility(long cPtr, Layer self) {
    layer(cPtr).map.setVisible(layer(cPtr), true);
  }

  public static boolean Layer_isVisible(long cPtr, Layer self) {
    return layer(cPtr).map.isVisible(layer(cPtr));
  }

  public static void delete_Layer(long cPtr) {
    // Deleting the proxy here detaches the layer from its map through removeLayer, which frees its
    // sub-layers too. A SWIG delete_ function instead hands the pointer to the native destructor.
    LayerState layer = layer(cPtr);
    layer.map.removeLayer(null, cPtr);
  }

  private static long addItem(long cPtr, long builder, String kind) {
    return layer(cPtr).map.addItem(layer(cPtr), builder, kind);
  }

  private static void removeItem(long cPtr, long item) {
    layer(cPtr).map.removeItem(layer(cPtr), NavKitEngine.find(item));
  }

  public static long Layer__internal_addMarkerPtr(long cPtr, Layer self, long args, MarkerBuilder args_) {
    return addItem(cPtr, args, "marker");
  }

  public static void Layer_removeMarker(long cPtr, Layer self, long marker, Marker marker_) {
    removeItem(cPtr, marker);
  }

  public static long Layer__internal_addLinePtr(long cPtr, Layer self, long args, LineBuilder args_) {
    return addItem(cPtr, args, "line");
  }

  public static void Layer_removeLine(long cPtr, Layer self, long line, Line line_) {
    removeItem(cPtr, line);
  }

  public static long Layer__internal_addPolygonPtr(long cPtr, Layer self, long args, PolygonBuilder args_) {
    return addItem(cPtr, args, "polygon");
  }

  public static void Layer_removePolygon(long cPtr, Layer self, long polygon, Polygon polygon_) {
    removeItem(cPtr, polygon);
  }

  // Nothing makes circle, route, arrow, curtain or polygon overlay builders, so adding those fails.

  public static long Layer__internal_addCirclePtr(long cPtr, Layer self, long args, CircleBuilder args_) {
    return addItem(cPtr, args, "circle");
  }

  public static void Layer_removeCircle(long cPtr, Layer self, long circle, Circle circle_) {
    removeItem(cPtr, circle);
  }

  public static long Layer__internal_addRoutePtr(long cPtr, Layer self, long args, RouteBuilder args_) {
    return addItem(cPtr, args, "route");
  }

  public static void Layer_removeRoute(long cPtr, Layer self, long route, Route route_) {
    removeItem(cPtr, route);
  }

  public static long Layer_addArrow(long cPtr, Layer self, long args, ArrowBuilder args_) {
    return addItem(cPtr, args, "arrow");
  }

  public static void Layer_removeArrow(long cPtr, Layer self, long arrow, Arrow arrow_) {
    removeItem(cPtr, arrow);
  }

  public static long Layer_addCurtain(long cPtr, Layer self, long args, CurtainBuilder args_) {
    return addItem(cPtr, args, "curtain");
  }

  public static void Layer_removeCurtain(long cPtr, Layer self, long curtain, Curtain curtain_) {
    removeItem(cPtr, curtain);
  }

  public static long Layer_addPolygonOverlay(long cPtr, Layer self, long args, PolygonOverlayBuilder args_) {
    return addItem(cPtr, args, "polygon overlay");
  }

  public static void Layer_removePolygonOverlay(long cPtr, Layer self, long overlay, PolygonOverlay overlay_) {
    removeItem(cPtr, overlay);
  }

  /** Both modes batch the one layer: its changes ask for no frame until the batch ends. */
  public static long new_Layer_Batch__SWIG_0(long layer, Layer layer_, int mode) throws Layer.Batch.AlreadyStarted {
    return layer(layer).map.openBatch(layer(layer));
  }

  public static long new_Layer_Batch__SWIG_1(long layer, Layer layer_) throws Layer.Batch.AlreadyStarted {
    return layer(layer).map.openBatch(layer(layer));
  }

  public static void Layer_Batch_commit(long cPtr, Layer.Batch self) throws Layer.Batch.AlreadyCommitted {
    NavKitEngine.BatchState batch = get(cPtr, NavKitEngine.BatchState.class);
    if (!batch.layer.map.endBatch(batch)) {
      throw new Layer.Batch.AlreadyCommitted("The batch is already committed");
    }
  }

  public static void delete_Layer_Batch(long cPtr) {
    NavKitEngine.BatchState batch = get(cPtr, NavKitEngine.BatchState.class);
    batch.layer.map.endBatch(batch);
    free(cPtr);
  }

  // Map objects and their builders

  public static long new_MarkerBuilder() {
    return put(new Item("marker"));
  }

  public static void MarkerBuilder_setCoordinate(long cPtr, MarkerBuilder self, long coordinate, Coordinate coordinate_) {
    item(cPtr).coords.clear();
    item(cPtr).coords.add(new NavKitEngine.Coord(coord(coordinate).lat, coord(coordinate).lon));
  }

  public static void MarkerBuilder_setPinUri(long cPtr, MarkerBuilder self, String uri) {
    item(cPtr).uri = uri;
  }

  public static void MarkerBuilder_setPlacementAnchor(long cPtr, MarkerBuilder self, float u, float v) {
    item(cPtr).anchorU = u;
    item(cPtr).anchorV = v;
  }

  public static void delete_MarkerBuilder(long cPtr) {
    free(cPtr);
  }

  public static void Marker_setClickListener(long cPtr, Marker self, MarkerClickListener listener) {
    item(cPtr).click = listener;
  }

  public static void Marker_setLongClickListener(long cPtr, Marker self, MarkerLongClickListener listener) {
    item(cPtr).longClick = listener;
  }

  public static void Marker_setLongClickReleaseListener(long cPtr, Marker self, MarkerLongClickReleaseListener listener) {
    item(cPtr).longClickRelease = listener;
  }

  public static void delete_Marker(long cPtr) {
    deleteItem(cPtr);
  }

  public static long MarkerClickEvent_getClickCoordinates(long cPtr, MarkerClickEvent self) {
    get(cPtr, NavKitEngine.Event.class);
    return cPtr;
  }

  public static void delete_MarkerClickEvent(long cPtr) {
    free(cPtr);
  }

  public static long ClickCoordinates_getCoordinate(long cPtr, ClickCoordinates self) {
    return get(cPtr, NavKitEngine.Event.class).coordinate;
  }

  public static void delete_ClickCoordinates(long cPtr) {
    free(cPtr);
  }

  public static long new_LineBuilder() {
    return put(new Item("line"));
  }

  public static void LineBuilder_addCoordinate(long cPtr, LineBuilder self, long coordinate, Coordinate coordinate_) {
    item(cPtr).coords.add(new NavKitEngine.Coord(coord(coordinate).lat, coord(coordinate).lon));
  }

  public static void LineBuilder_setWidth(long cPtr, LineBuilder self, float width) {
    item(cPtr).width = width;
  }

  public static void LineBuilder_setColor(long cPtr, LineBuilder self, long color, Color color_) {
    item(cPtr).color = get(color, float[].class).clone();
  }

  public static void delete_LineBuilder(long cPtr) {
    free(cPtr);
  }

  public static void delete_Line(long cPtr) {
    deleteItem(cPtr);
  }

  public static long new_PolygonBuilder() {
    return put(new Item("polygon"));
  }

  public static void PolygonBuilder_addCoordinate(long cPtr, PolygonBuilder self, long coordinate, Coordinate coordinate_) {
    item(cPtr).coords.add(new NavKitEngine.Coord(coord(coordinate).lat, coord(coordinate).lon));
  }

  public static void PolygonBuilder_setFillColor(long cPtr, PolygonBuilder self, long color, Color color_) {
    item(cPtr).color = get(color, float[].class).clone();
  }

  public static void PolygonBuilder_setOutlineColor(long cPtr, PolygonBuilder self, long color, Color color_) {
    item(cPtr).outlineColor = get(color, float[].class).clone();
  }

  public static void PolygonBuilder_setOutlineWidth(long cPtr, PolygonBuilder self, float width) {
    item(cPtr).outlineWidth = width;
  }

  public static void PolygonBuilder_setTexture(long cPtr, PolygonBuilder self, String uri, boolean flag) {
    item(cPtr).uri = uri;
    item(cPtr).textureFlag = flag;
  }

  public static void delete_PolygonBuilder(long cPtr) {
    free(cPtr);
  }

  public static long Polygon_getFillColor(long cPtr, Polygon self) {
    return put(item(cPtr).color.clone());
  }

  public static void Polygon_setFillColor(long cPtr, Polygon self, long color, Color color_) {
    Item polygon = item(cPtr);
    polygon.color = get(color, float[].class).clone();
    if (polygon.layer != null) {
      polygon.layer.map.changed();
    }
  }

  public static void delete_Polygon(long cPtr) {
    deleteItem(cPtr);
  }

  public static void delete_Circle(long cPtr) {
    deleteItem(cPtr);
  }

  public static void delete_CircleBuilder(long cPtr) {
    free(cPtr);
  }

  public static void delete_Route(long cPtr) {
    deleteItem(cPtr);
  }

  public static void delete_RouteBuilder(long cPtr) {
    free(cPtr);
  }

  public static void delete_Arrow(long cPtr) {
    deleteItem(cPtr);
  }

  public static void delete_ArrowBuilder(long cPtr) {
    free(cPtr);
  }

  public static void delete_Curtain(long cPtr) {
    deleteItem(cPtr);
  }

  public static void delete_CurtainBuilder(long cPtr) {
    free(cPtr);
  }

  public static void delete_PolygonOverlay(long cPtr) {
    deleteItem(cPtr);
  }

  public static void delete_PolygonOverlayBuilder(long cPtr) {
    free(cPtr);
  }

  /**
   * A route segment: its type and its coordinates as latitude, longitude and heading. Nothing in
   * the binding reads a segment back, so it is package-visible for the package's tests.
   */
  static final class Segment {
    int type;
    final ArrayList<double[]> coordinates = new ArrayList<>();
  }

  /** RouteSegmentBuilder offers no constructor, so its callers allocate through this. */
  public static long new_RouteSegmentBuilder() {
    return put(new Segment());
  }

  public static void RouteSegmentBuilder_setSegmentType(long cPtr, RouteSegmentBuilder self, int type) {
    get(cPtr, Segment.class).type = type;
  }

  public static void RouteSegmentBuilder_reserveCoordinates(long cPtr, RouteSegmentBuilder self, long reservedCoordinatesCount) {
    get(cPtr, Segment.class).coordinates.ensureCapacity((int) reservedCoordinatesCount);
  }

  public static void RouteSegmentBuilder_addCoordinate(long cPtr, RouteSegmentBuilder self, long coordinate, Coordinate coordinate_, double heading) {
    get(cPtr, Segment.class).coordinates.add(new double[] {coord(coordinate).lat, coord(coordinate).lon, heading});
  }

  public static void delete_RouteSegmentBuilder(long cPtr) {
    free(cPtr);
  }

  // Values

  public static long new_Coordinate(double latitude, double longitude) {
    return put(new NavKitEngine.Coord(latitude, longitude));
  }

  public static double Coordinate_getLatitude(long cPtr, Coordinate self) {
    return coord(cPtr).lat;
  }

  public static double Coordinate_getLongitude(long cPtr, Coordinate self) {
    return coord(cPtr).lon;
  }

  public static void delete_Coordinate(long cPtr) {
    free(cPtr);
  }

  public static long new_CoordinateVector() {
    return put(new NavKitEngine.CoordList());
  }

  public static void CoordinateVector_add(long cPtr, CoordinateVector self, long coordinate, Coordinate coordinate_) {
    get(cPtr, NavKitEngine.CoordList.class).add(new NavKitEngine.Coord(coord(coordinate).lat, coord(coordinate).lon));
  }

  public static void delete_CoordinateVector(long cPtr) {
    free(cPtr);
  }

  public static long Bounds_getCoordinateRegion(long cPtr, Bounds self) {
    get(cPtr, NavKitEngine.Region.class);
    return cPtr;
  }

  public static void delete_Bounds(long cPtr) {
    free(cPtr);
  }

  public static long CoordinateRegion_getNorthEast(long cPtr, CoordinateRegion self) {
    return get(cPtr, NavKitEngine.Region.class).northEast;
  }

  public static long CoordinateRegion_getSouthWest(long cPtr, CoordinateRegion self) {
    return get(cPtr, NavKitEngine.Region.class).southWest;
  }

  public static void delete_CoordinateRegion(long cPtr) {
    free(cPtr);
  }

  public static long new_Color(float r, float g, float b, float a) {
    return put(new float[] {r, g, b, a});
  }

  public static void Color_setAlpha(long cPtr, Color self, float alpha) {
    get(cPtr, float[].class)[3] = alpha;
  }

  public static void delete_Color(long cPtr) {
    free(cPtr);
  }

  public static long new_Point(int x, int y) {
    return put(new int[] {x, y});
  }

  public static void delete_Point(long cPtr) {
    free(cPtr);
  }

  public static long new_DpiBucket(int dpi, String suffix) {
    return put(new Object[] {dpi, suffix});
  }

  public static void delete_DpiBucket(long cPtr) {
    free(cPtr);
  }

  public static long new_DpiMapping() {
    return put(new ArrayList<Object[]>());
  }

  @SuppressWarnings("unchecked")
  public static void DpiMapping_add(long cPtr, DpiMapping self, long bucket, DpiBucket bucket_) {
    get(cPtr, ArrayList.class).add(get(bucket, Object[].class).clone());
  }

  public static void delete_DpiMapping(long cPtr) {
    free(cPtr);
  }

  public static long new_Position__SWIG_0(double latitude, double longitude, double heading, int status) {
    return new_Position__SWIG_1(latitude, longitude, heading, 0, status);
  }

  public static long new_Position__SWIG_1(double latitude, double longitude, double heading, double speed, int status) {
    return put(new NavKitEngine.PositionValue(latitude, longitude, heading, speed,
        status == Position.GpsFixStatus.kValid.swigValue()));
  }

  public static void delete_Position(long cPtr) {
    free(cPtr);
  }

  public static long new_DrivingContext(long position, Position position_, String roadClass) {
    return put(new NavKitEngine.DrivingValue(get(position, NavKitEngine.PositionValue.class), roadClass));
  }

  public static void delete_DrivingContext(long cPtr) {
    free(cPtr);
  }
}
