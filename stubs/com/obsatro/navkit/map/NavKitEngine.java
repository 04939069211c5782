/*
 * Stands in for the native map engine, which can't be had. The JNI stand-ins of the navkit.map
 * packages keep the engine's objects here, in one thread-safe table keyed by long handles that are
 * never 0, and this class computes the camera, the projection, the layers, the gestures and the
 * marker hit tests from what the callers gave it. It has no map data of its own: no routes,
 * traffic or junction images until a caller hands some to the JNI stand-ins.
 */
package com.obsatro.navkit.map;

import com.obsatro.navkit.map.camera.CameraProperties;

import com.jayway.jsonpath.InvalidJsonException;
import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class NavKitEngine {
  /** Metres per degree of latitude, and of longitude at the equator. */
  private static final double METRES_PER_DEGREE = 6378137 * Math.PI / 180;
  private static final double METRES_PER_INCH = 0.0254;
  private static final double DEFAULT_SCALE = 1_000_000;
  private static final double MAX_TILT = 60;
  /** Degrees of tilt per inch of vertical two-finger drag; dragging up tilts more. */
  private static final double TILT_DEGREES_PER_INCH = 45;
  public static final int TAP = 0;
  public static final int LONG_PRESS = 1;
  public static final int LONG_PRESS_RELEASE = 2;

  /**
   * Handles are keys into this map, not addresses. In a SWIG binding, the long passed to each JNI
   * function is a native pointer. Here it can name any Java object, including plain arrays and
   * records.
   */
  private static final java.util.Map<Long, Object> TABLE = new ConcurrentHashMap<>();
  private static final AtomicLong LAST_HANDLE = new AtomicLong();

  private NavKitEngine() {
  }

  public static long put(Object object) {
    // incrementAndGet starts at 1, so no object is given 0, the value SWIG proxies use for a null
    // pointer.
    long handle = LAST_HANDLE.incrementAndGet();
    TABLE.put(handle, object);
    return handle;
  }

  public static <T> T get(long handle, Class<T> type) {
    Object object = TABLE.get(handle);
    // A freed, unknown or wrongly typed handle fails here with IllegalArgumentException. SWIG's
    // generated code makes no such check: it casts the long straight back to a pointer.
    if (!type.isInstance(object)) {
      throw new IllegalArgumentException("No engine " + type.getSimpleName() + " with handle " + handle);
    }
    return type.cast(object);
  }

  /** Frees an object and the children it handed out as non-owned proxies. Unknown handles are ignored. */
  public static void free(long handle) {
    // remove returns null for a handle already freed or never handed out, so freeing it changes
    // nothing here. Each call of a SWIG delete_ function, by contrast, passes its pointer to the
    // native destructor.
    Object object = TABLE.remove(handle);
    if (object instanceof Parent) {
      ((Parent) object).freeChildren();
    }
  }

  /** The object under the handle, or null. */
  public static Object find(long handle) {
    return TABLE.get(handle);
  }

  public static Coord coord(long handle) {
    return get(handle, Coord.class);
  }

  public static MapState map(long handle) {
    return get(handle, MapState.class);
  }

  public static double checkScale(double scale) {
    if (!(scale > 0) || Double.isInfinite(scale)) {
      throw new IllegalArgumentException("Scale must be positive and finite: " + scale);
    }
    return scale;
  }

  /** Returns the heading in [0, 360). */
  public static double checkHeading(double heading) {
    if (!Double.isFinite(heading)) {
      throw new IllegalArgumentException("Heading must be finite: " + heading);
    }
    return heading - 360 * Math.floor(heading / 360);
  }

  public static double checkTilt(double tilt) {
    if (!(tilt >= 0 && tilt <= MAX_TILT)) {
      throw new IllegalArgumentException("Tilt must be within 0.." + MAX_TILT + ": " + tilt);
    }
    return tilt;
  }

  public static Coord checkCoord(Coord coord) {
    if (!(Math.abs(coord.lat) <= 90 && Math.abs(coord.lon) <= 180)) {
      throw new IllegalArgumentException("Invalid coordinate " + coord.lat + ", " + coord.lon);
    }
    return coord;
  }

  /** An engine object that hands out non-owned child objects, freed along with it. */
  public static class Parent {
    private final List<Long> children = new ArrayList<>();

    public synchronized long child(Object object) {
      long handle = put(object);
      children.add(handle);
      return handle;
    }

    synchronized void freeChildren() {
      for (long child : children) {
        free(child);
      }
    }
  }

  public static final class Coord {
    public double lat;
    public double lon;

    public Coord(double lat, double lon) {
      this.lat = lat;
      this.lon = lon;
    }
  }

  /** A coordinate region; it is also its own coordinate region facet. */
  public static final class Region extends Parent {
    public final long northEast;
    public final long southWest;

    Region(Coord northEast, Coord southWest) {
      this.northEast = child(northEast);
      this.southWest = child(southWest);
    }
  }

  /** A marker click event; it is also its own click coordinates facet. */
  public static final class Event extends Parent {
    public final long coordinate;

    Event(Coord coordinate) {
      this.coordinate = child(coordinate);
    }
  }

  public static final class CameraProps extends Parent {
    public final Coord lookAt = new Coord(0, 0);
    private long lookAtHandle;
    public double scale = DEFAULT_SCALE;
    public double heading;
    public double tilt;
    public double markerOffset;
    public int xOffset;
    public int yOffset;
    public int followMode;

    /** The look-at is handed out as a non-owned child, registered on first use. */
    public synchronized long lookAtHandle() {
      if (lookAtHandle == 0) {
        lookAtHandle = child(lookAt);
      }
      return lookAtHandle;
    }

    public CameraProps copyInto(CameraProps to) {
      to.lookAt.lat = lookAt.lat;
      to.lookAt.lon = lookAt.lon;
      to.scale = scale;
      to.heading = heading;
      to.tilt = tilt;
      to.markerOffset = markerOffset;
      to.xOffset = xOffset;
      to.yOffset = yOffset;
      to.followMode = followMode;
      return to;
    }
  }

  /** The fields a camera update sets; null ones stay as they are. */
  public static final class CameraUpdateState {
    public Double scale;
    public Coord lookAt;
  }

  public static final class CoordList extends ArrayList<Coord> {
  }

  public record StyleLayerRef(MapState map, String id) {
  }

  public record PositionValue(double lat, double lon, double heading, double speed, boolean valid) {
  }

  public record DrivingValue(PositionValue position, String roadClass) {
  }

  /** A builder, or the map object built from it: "marker", "line", "polygon". */
  public static final class Item {
    public final String kind;
    public final List<Coord> coords = new ArrayList<>();
    public String uri;
    public boolean textureFlag;
    public float width = 1;
    public float outlineWidth;
    public float anchorU = 0.5f;
    public float anchorV = 0.5f;
    public float[] color = {1, 1, 1, 1};
    public float[] outlineColor = {1, 1, 1, 1};
    public volatile MarkerClickListener click;
    public volatile MarkerLongClickListener longClick;
    public volatile MarkerLongClickReleaseListener longClickRelease;
    public LayerState layer;

    public Item(String kind) {
      this.kind = kind;
    }

    /** The map object a builder describes; IllegalArgumentException if the builder is invalid. */
    Item build() {
      int needed = kind.equals("marker") ? 1 : kind.equals("line") ? 2 : 3;
      if (coords.size() < needed) {
        throw new IllegalArgumentException("A " + kind + " needs at least " + needed + " coordinates");
      }
      if (!(width >= 0 && outlineWidth >= 0)) {
        throw new IllegalArgumentException("A " + kind + " can't have a negative width");
      }
      if (!(anchorU >= 0 && anchorU <= 1 && anchorV >= 0 && anchorV <= 1)) {
        throw new IllegalArgumentException("Placement anchor outside 0..1: " + anchorU + ", " + anchorV);
      }
      Item item = new Item(kind);
      for (Coord coord : coords) {
        checkCoord(coord);
        item.coords.add(new Coord(coord.lat, coord.lon));
      }
      item.uri = uri;
      item.textureFlag = textureFlag;
      item.width = width;
      item.outlineWidth = outlineWidth;
      item.anchorU = anchorU;
      item.anchorV = anchorV;
      item.color = color.clone();
      item.outlineColor = outlineColor.clone();
      return item;
    }
  }

  /** An extension, holding the id it claimed on its map (if any) until stopped. */
  public static class Extension {
    public final MapState map;
    private String id;

    public Extension(MapState map, String claimedId) {
      this.map = map;
      this.id = claimedId;
    }

    public synchronized void stop() {
      if (id != null) {
        map.releaseExtensionId(id);
        id = null;
      }
    }
  }

  public static final class LayerState {
    final MapState map;
    final LayerState parent;
    final long handle;
    final List<LayerState> layers = new ArrayList<>();
    final List<Item> items = new ArrayList<>();
    String styleId;
    boolean visible = true;
    boolean batchOpen;

    LayerState(MapState map, LayerState parent) {
      this.map = map;
      this.parent = parent;
      this.handle = put(this);
    }
  }

  public static final class BatchState {
    final LayerState layer;
    boolean committed;

    BatchState(LayerState layer) {
      this.layer = layer;
    }
  }

  /**
   * One map, with its holder, surface adapter, interaction, camera and driving context sink as
   * facets under the same handle.
   */
  public static final class MapState extends Parent {
    public final long handle;
    public final CameraProps camera = new CameraProps();
    private final double dpi;
    private final double touchTolerance;
    private final LayerState root;
    private final java.util.Map<String, String> styleLayerTypes = new HashMap<>();
    private final java.util.Map<String, Boolean> styleLayerVisibility = new HashMap<>();
    private final Set<String> takenStyleLayers = new HashSet<>();
    private final Set<String> extensionIds = new HashSet<>();
    private String language;
    private SurfaceAdapter.SurfaceAdapterDelegate delegate;
    private boolean resumed = true;
    private Thread renderThread;
    private int width;
    private int height;
    private int openBatches;
    private Coord panAnchor;
    private int panX;
    private int panY;
    private Coord pinchAnchor;
    private double pinchScale;
    private double rotateHeading;
    private double tiltStart;

    MapState(Environment environment) {
      dpi = environment.getDpi();
      touchTolerance = environment.getTouchTolerance();
      handle = put(this);
      root = new LayerState(this, null);
    }

    @Override
    synchronized void freeChildren() {
      super.freeChildren();
      drop(root);
    }

    /** Asks for a frame while resumed, with a delegate and no batch open. */
    synchronized void changed() {
      if (resumed && delegate != null && openBatches == 0) {
        delegate.requestDraw();
      }
    }

    synchronized void setDelegate(SurfaceAdapter.SurfaceAdapterDelegate delegate) {
      this.delegate = delegate;
    }

    synchronized void setResumed(boolean resumed) {
      this.resumed = resumed;
      changed();
    }

    synchronized void surfaceCreated() {
      renderThread = Thread.currentThread();
    }

    synchronized void surfaceChanged(int width, int height)
        throws SurfaceAdapter.InvalidThreadAccess, SurfaceAdapter.NotYetInitialized {
      checkRenderThread();
      this.width = width;
      this.height = height;
      changed();
    }

    synchronized void checkRenderThread()
        throws SurfaceAdapter.InvalidThreadAccess, SurfaceAdapter.NotYetInitialized {
      if (renderThread == null) {
        throw new SurfaceAdapter.NotYetInitialized("onSurfaceCreated has not been called");
      }
      if (renderThread != Thread.currentThread()) {
        throw new SurfaceAdapter.InvalidThreadAccess("Called off the thread that created the surface");
      }
    }

    synchronized void setStyle(String style) throws Map.InvalidStyleDefinition, Map.NoStyleAvailable {
      if (style == null || style.trim().isEmpty()) {
        throw new Map.NoStyleAvailable("The style is empty");
      }
      Object parsed;
      try {
        parsed = JsonPath.parse(style).json();
      } catch (InvalidJsonException e) {
        throw new Map.InvalidStyleDefinition("The style is not JSON: " + e.getMessage());
      }
      Object layers = parsed instanceof java.util.Map ? ((java.util.Map<?, ?>) parsed).get("layers") : null;
      Object layout = parsed instanceof java.util.Map ? ((java.util.Map<?, ?>) parsed).get("layout") : null;
      if (!(layers instanceof java.util.Map) || !(layout instanceof List)) {
        throw new Map.InvalidStyleDefinition("The style needs a layers object and a layout array");
      }
      java.util.Map<String, String> types = new HashMap<>();
      for (Object id : (List<?>) layout) {
        Object layer = ((java.util.Map<?, ?>) layers).get(id);
        if (!(id instanceof String) || !(layer instanceof java.util.Map)) {
          throw new Map.InvalidStyleDefinition("The layout names an unknown layer: " + id);
        }
        types.put((String) id, String.valueOf(((java.util.Map<?, ?>) layer).get("type")));
      }
      styleLayerTypes.clear();
      styleLayerTypes.putAll(types);
      changed();
    }

    public synchronized boolean hasStyleLayer(String id) {
      return styleLayerTypes.containsKey(id);
    }

    synchronized void setStyleLayerVisible(String id, boolean visible) {
      styleLayerVisibility.put(id, visible);
      changed();
    }

    synchronized void setLanguage(String language) {
      if (!language.equals(this.language)) {
        this.language = language;
        changed();
      }
    }

    public synchronized void claimExtensionId(String id) throws InvalidExtensionId {
      if (id == null || id.isEmpty() || !extensionIds.add(id)) {
        throw new InvalidExtensionId("Extension id '" + id + "' is empty or already used on this map");
      }
    }

    public synchronized void releaseExtensionId(String id) {
      extensionIds.remove(id);
    }

    // Camera

    public synchronized CameraProps copyCamera() {
      return camera.copyInto(new CameraProps());
    }

    public synchronized void setCamera(CameraProps properties) {
      properties.copyInto(camera);
      changed();
    }

    public synchronized void updateCamera(CameraUpdateState update) {
      if (update.scale != null) {
        camera.scale = update.scale;
      }
      if (update.lookAt != null) {
        camera.lookAt.lat = update.lookAt.lat;
        camera.lookAt.lon = update.lookAt.lon;
      }
      changed();
    }

    synchronized void drive(DrivingValue context) {
      PositionValue position = context.position();
      if (position.valid() && camera.followMode != CameraProperties.FollowPositionMode.kDisabled.swigValue()) {
        camera.lookAt.lat = position.lat();
        camera.lookAt.lon = position.lon();
        if (camera.followMode == CameraProperties.FollowPositionMode.kLookAtAndHeading.swigValue()) {
          camera.heading = checkHeading(position.heading());
        }
        changed();
      }
    }

    // Projection: a local plane about the look-at, turned by the heading, at the camera's scale.

    /** Ground metres per pixel: a scale s is 1:s at the environment's dpi. */
    private double metresPerPixel(CameraProps properties) {
      return properties.scale * METRES_PER_INCH / dpi;
    }

    /** East and north metres from the look-at to a screen point. */
    private double[] offsetMetres(double x, double y) {
      double metres = metresPerPixel(camera);
      double heading = Math.toRadians(camera.heading);
      double dx = (x - width / 2.0) * metres;
      double dy = (y - height / 2.0) * metres;
      return new double[] {dx * Math.cos(heading) - dy * Math.sin(heading),
          -dx * Math.sin(heading) - dy * Math.cos(heading)};
    }

    synchronized Coord screenToCoordinate(int[] point) {
      return toCoord(point[0], point[1]);
    }

    private Coord toCoord(double x, double y) {
      double[] offset = offsetMetres(x, y);
      double lat = camera.lookAt.lat;
      return new Coord(lat + offset[1] / METRES_PER_DEGREE,
          camera.lookAt.lon + offset[0] / (METRES_PER_DEGREE * Math.cos(Math.toRadians(lat))));
    }

    private double[] toScreen(Coord coord) {
      double metres = metresPerPixel(camera);
      double heading = Math.toRadians(camera.heading);
      double east = (coord.lon - camera.lookAt.lon) * METRES_PER_DEGREE * Math.cos(Math.toRadians(camera.lookAt.lat)) / metres;
      double north = (coord.lat - camera.lookAt.lat) * METRES_PER_DEGREE / metres;
      return new double[] {width / 2.0 + east * Math.cos(heading) - north * Math.sin(heading),
          height / 2.0 - east * Math.sin(heading) - north * Math.cos(heading)};
    }

    /** Moves the look-at so that the coordinate shows at the screen point. */
    private void placeUnder(Coord coord, double x, double y) {
      double[] offset = offsetMetres(x, y);
      double lat = Math.max(-90, Math.min(90, coord.lat - offset[1] / METRES_PER_DEGREE));
      double lon = coord.lon - offset[0] / (METRES_PER_DEGREE * Math.cos(Math.toRadians(lat)));
      camera.lookAt.lat = lat;
      camera.lookAt.lon = lon - 360 * Math.floor((lon + 180) / 360);
      changed();
    }

    /** The region the surface shows, degenerate at the look-at while the surface has no size. */
    synchronized Region bounds() {
      double minLat = Double.MAX_VALUE;
      double minLon = Double.MAX_VALUE;
      double maxLat = -Double.MAX_VALUE;
      double maxLon = -Double.MAX_VALUE;
      for (int corner = 0; corner < 4; corner++) {
        Coord coord = toCoord(corner % 2 * width, corner / 2 * height);
        minLat = Math.min(minLat, coord.lat);
        minLon = Math.min(minLon, coord.lon);
        maxLat = Math.max(maxLat, coord.lat);
        maxLon = Math.max(maxLon, coord.lon);
      }
      return new Region(new Coord(maxLat, maxLon), new Coord(minLat, minLon));
    }

    /** Camera properties centred on the coordinates whose bounds, less the padding, hold them all. */
    synchronized CameraProps fit(List<Coord> coords, int padding) {
      if (coords.isEmpty()) {
        throw new IllegalArgumentException("No coordinates to fit");
      }
      double minLat = Double.MAX_VALUE;
      double minLon = Double.MAX_VALUE;
      double maxLat = -Double.MAX_VALUE;
      double maxLon = -Double.MAX_VALUE;
      for (Coord coord : coords) {
        checkCoord(coord);
        minLat = Math.min(minLat, coord.lat);
        minLon = Math.min(minLon, coord.lon);
        maxLat = Math.max(maxLat, coord.lat);
        maxLon = Math.max(maxLon, coord.lon);
      }
      CameraProps fitted = copyCamera();
      fitted.lookAt.lat = (minLat + maxLat) / 2;
      fitted.lookAt.lon = (minLon + maxLon) / 2;
      double heading = Math.toRadians(camera.heading);
      double halfX = 0;
      double halfY = 0;
      for (Coord coord : coords) {
        double east = (coord.lon - fitted.lookAt.lon) * METRES_PER_DEGREE * Math.cos(Math.toRadians(fitted.lookAt.lat));
        double north = (coord.lat - fitted.lookAt.lat) * METRES_PER_DEGREE;
        halfX = Math.max(halfX, Math.abs(east * Math.cos(heading) - north * Math.sin(heading)));
        halfY = Math.max(halfY, Math.abs(east * Math.sin(heading) + north * Math.cos(heading)));
      }
      double metres = Math.max(halfX / Math.max(width / 2.0 - padding, 1), halfY / Math.max(height / 2.0 - padding, 1));
      if (metres > 0) {
        fitted.scale = metres * dpi / METRES_PER_INCH;
      }
      return fitted;
    }

    // Interaction

    synchronized void panBegin(int[] point) {
      panAnchor = toCoord(point[0], point[1]);
      panX = point[0];
      panY = point[1];
    }

    synchronized void panUpdate(int[] translation) {
      if (panAnchor != null) {
        placeUnder(panAnchor, panX + translation[0], panY + translation[1]);
      }
    }

    synchronized void panEnd() {
      panAnchor = null;
    }

    synchronized void pinchBegin(int[] focus) {
      pinchAnchor = toCoord(focus[0], focus[1]);
      pinchScale = camera.scale;
    }

    synchronized void pinchUpdate(int[] focus, float ratio) {
      if (pinchAnchor != null && ratio > 0) {
        camera.scale = pinchScale / ratio;
        placeUnder(pinchAnchor, focus[0], focus[1]);
      }
    }

    synchronized void pinchEnd() {
      pinchAnchor = null;
    }

    synchronized void rotateBegin() {
      rotateHeading = camera.heading;
    }

    synchronized void rotateUpdate(float radians) {
      camera.heading = checkHeading(rotateHeading + Math.toDegrees(radians));
      changed();
    }

    synchronized void tiltBegin() {
      tiltStart = camera.tilt;
    }

    synchronized void tiltUpdate(int translationY) {
      camera.tilt = Math.max(0, Math.min(MAX_TILT, tiltStart - translationY * TILT_DEGREES_PER_INCH / dpi));
      changed();
    }

    /** Multiplies the scale, keeping the coordinate under the point where it is. */
    synchronized void zoomAbout(int[] point, double factor) {
      Coord coord = toCoord(point[0], point[1]);
      camera.scale *= factor;
      placeUnder(coord, point[0], point[1]);
    }

    /**
     * Calls the listeners of the visible markers within the touch tolerance of the point, topmost
     * first, until one returns true, and tells whether one did. The listeners run outside the lock.
     */
    boolean hitTest(int[] point, int touch) {
      List<Item> hits = new ArrayList<>();
      Coord tapped;
      synchronized (this) {
        tapped = toCoord(point[0], point[1]);
        collectHits(root, point, hits);
      }
      MarkerClickEvent event = hits.isEmpty() ? null : new MarkerClickEvent(put(new Event(tapped)), true);
      for (Item marker : hits) {
        MarkerClickListener click = marker.click;
        MarkerLongClickListener longClick = marker.longClick;
        MarkerLongClickReleaseListener release = marker.longClickRelease;
        boolean handled = touch == TAP ? click != null && click.onMarkerClick(event)
            : touch == LONG_PRESS ? longClick != null && longClick.onMarkerLongClick(event)
            : release != null && release.onMarkerLongClickRelease(event);
        if (handled) {
          return true;
        }
      }
      return false;
    }

    /** Sub-layers draw above their layer's own objects, and later ones above earlier ones. */
    private void collectHits(LayerState layer, int[] point, List<Item> hits) {
      if (!layer.visible || Boolean.FALSE.equals(styleLayerVisibility.get(layer.styleId))) {
        return;
      }
      for (int i = layer.layers.size() - 1; i >= 0; i--) {
        collectHits(layer.layers.get(i), point, hits);
      }
      for (int i = layer.items.size() - 1; i >= 0; i--) {
        Item item = layer.items.get(i);
        if (item.kind.equals("marker")) {
          double[] screen = toScreen(item.coords.get(0));
          if (Math.hypot(screen[0] - point[0], screen[1] - point[1]) <= touchTolerance) {
            hits.add(item);
          }
        }
      }
    }

    // Layers

    synchronized long addLayer(LayerState parent) {
      LayerState layer = new LayerState(this, parent == null ? root : parent);
      layer.parent.layers.add(layer);
      changed();
      return layer.handle;
    }

    synchronized long addStyleLayer(String id) throws Map.DuplicateLayerId, Map.LayerNotFound {
      if (!"custom".equals(styleLayerTypes.get(id))) {
        throw new Map.LayerNotFound("The style has no custom layer " + id);
      }
      if (!takenStyleLayers.add(id)) {
        throw new Map.DuplicateLayerId("Layer " + id + " is already added");
      }
      LayerState layer = get(addLayer(root), LayerState.class);
      layer.styleId = id;
      return layer.handle;
    }

    /** Removes the layer if it lies anywhere below the given one (the root for null). */
    synchronized void removeLayer(LayerState from, long handle) {
      Object found = TABLE.get(handle);
      if (found instanceof LayerState) {
        LayerState layer = (LayerState) found;
        for (LayerState above = layer.parent; above != null; above = above.parent) {
          if (above == (from == null ? root : from)) {
            layer.parent.layers.remove(layer);
            drop(layer);
            changed();
            return;
          }
        }
      }
    }

    private void drop(LayerState layer) {
      free(layer.handle);
      takenStyleLayers.remove(layer.styleId);
      for (LayerState sub : layer.layers) {
        drop(sub);
      }
    }

    synchronized void moveLayer(LayerState parent, long handle, long position) {
      Object found = TABLE.get(handle);
      if (found instanceof LayerState && parent.layers.remove(found)) {
        parent.layers.add((int) Math.max(0, Math.min(position, parent.layers.size())), (LayerState) found);
        changed();
      }
    }

    synchronized void setVisible(LayerState layer, boolean visible) {
      layer.visible = visible;
      changed();
    }

    synchronized boolean isVisible(LayerState layer) {
      return layer.visible;
    }

    synchronized long addItem(LayerState layer, long builder, String kind) {
      Object found = TABLE.get(builder);
      if (!(found instanceof Item) || !((Item) found).kind.equals(kind) || ((Item) found).layer != null) {
        throw new IllegalArgumentException("No " + kind + " builder with handle " + builder);
      }
      Item item = ((Item) found).build();
      item.layer = layer;
      layer.items.add(item);
      changed();
      return put(item);
    }

    synchronized void removeItem(LayerState layer, Object item) {
      if (layer.items.remove(item)) {
        changed();
      }
    }

    synchronized long openBatch(LayerState layer) throws Layer.Batch.AlreadyStarted {
      if (layer.batchOpen) {
        throw new Layer.Batch.AlreadyStarted("A batch is already running on this layer");
      }
      layer.batchOpen = true;
      openBatches++;
      return put(new BatchState(layer));
    }

    /** Ends the batch and asks for the frame it held back; false if it had already ended. */
    synchronized boolean endBatch(BatchState batch) {
      if (batch.committed) {
        return false;
      }
      batch.committed = true;
      batch.layer.batchOpen = false;
      openBatches--;
      changed();
      return true;
    }
  }
}
