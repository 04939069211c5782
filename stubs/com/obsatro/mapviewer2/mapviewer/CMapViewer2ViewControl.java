// Stands in for the native viewer's camera: a north-up 2D view whose look-at point is the
// viewport centre. Longitude and latitude run linearly across the surface (as the overlay shaders
// assume), ground metres per pixel being the absolute scale times the pixel size from the dpi.
// Moves are instantaneous: camera behaviours (there is no vehicle) and animation modes change
// nothing.
package com.obsatro.mapviewer2.mapviewer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CMapViewer2ViewControl {
  private static final long MIN_SCALE = 500;
  private static final long MAX_SCALE = 524288000;
  private static final double METRES_PER_INCH = 0.0254;
  private static final double METRES_PER_DEGREE = 111319.49;
  private static final double VIEWPORT_MAX = Integer.MAX_VALUE;

  private final CMapViewer2 viewer;
  private final long dpi;
  private final List<IMapViewer2CameraObserver> observers = new CopyOnWriteArrayList<>();
  private double latitude;
  private double longitude;
  private long scale = MAX_SCALE;
  private long width;
  private long height;
  private int anchorX;
  private int anchorY;
  private double[] panGrab;

  CMapViewer2ViewControl(CMapViewer2 viewer, long dpi) {
    this.viewer = viewer;
    this.dpi = dpi;
  }

  public void SetCameraBehavior(TiMapViewer2CameraBehavior behavior) {
  }

  public void SetAnimationMode(TiMapViewer2AnimationMode mode, boolean smoothTransitions) {
  }

  public void StopCameraAnimation() {
  }

  public long GetMinScale() {
    return MIN_SCALE;
  }

  public long GetMaxScale() {
    return MAX_SCALE;
  }

  public long GetAbsoluteScale() {
    return scale;
  }

  /**
   * The world point under the anchor point stays where it is.
   */
  public void SetAbsoluteScale(long absoluteScale) {
    double[] anchored = worldAt(pixelsX(anchorX), pixelsY(anchorY));
    scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, absoluteScale));
    place(anchored, pixelsX(anchorX), pixelsY(anchorY));
  }

  /**
   * 0 is the largest scale, 1 the smallest, logarithmic in between.
   */
  public float GetNormalizedScale() {
    return (float) (Math.log((double) MAX_SCALE / scale) / Math.log((double) MAX_SCALE / MIN_SCALE));
  }

  public void SetNormalizedScale(float normalizedScale) {
    SetAbsoluteScale(Math.round(MAX_SCALE * Math.pow((double) MIN_SCALE / MAX_SCALE, normalizedScale)));
  }

  public TiMapViewer2WorldCoordinates GetLookAtPointWorldCoords() {
    return coordinates(new double[] { latitude, longitude });
  }

  public void SetLookAtPointViaWorldCoords(TiMapViewer2WorldCoordinates lookAt) {
    place(degrees(lookAt), 0, 0);
  }

  public void SetAnchorPointViaViewport(TiMapViewer2ViewportCoordinates anchor) {
    anchorX = anchor.x;
    anchorY = anchor.y;
  }

  /**
   * Centres the area in the viewport rectangle at the largest scale that shows it whole.
   */
  public void FitMapArea(TiMapViewer2WorldCoordinates first, TiMapViewer2WorldCoordinates second, TiMapViewer2ViewportCoordinates min, TiMapViewer2ViewportCoordinates max) {
    double[] a = degrees(first);
    double[] b = degrees(second);
    double[] centre = { (a[0] + b[0]) / 2, (a[1] + b[1]) / 2 };
    double degreesPerPixel = Math.max(Math.abs(a[0] - b[0]) / Math.abs(pixelsY(max.y) - pixelsY(min.y)),
        Math.abs(a[1] - b[1]) * Math.cos(Math.toRadians(centre[0])) / Math.abs(pixelsX(max.x) - pixelsX(min.x)));
    scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, Math.round(degreesPerPixel * METRES_PER_DEGREE * dpi / METRES_PER_INCH)));
    place(centre, (pixelsX(min.x) + pixelsX(max.x)) / 2, (pixelsY(min.y) + pixelsY(max.y)) / 2);
  }

  public TiMapViewer2WorldCoordinates GetWorldCoordinates(TiMapViewer2ViewportCoordinates point) {
    return coordinates(worldAt(pixelsX(point.x), pixelsY(point.y)));
  }

  public TiMapViewer2ViewportCoordinates GetViewportCoordinates(TiMapViewer2SurfaceCoordinates point) {
    return new TiMapViewer2ViewportCoordinates(viewport(point.x - width / 2.0, width), viewport(point.y - height / 2.0, height));
  }

  public TiMapViewer2ViewportCoordinates GetViewportCoordinates(TiMapViewer2WorldCoordinates point) {
    double[] pixels = pixelsOf(degrees(point));
    return new TiMapViewer2ViewportCoordinates(viewport(pixels[0], width), viewport(pixels[1], height));
  }

  public void StartPanning(TiMapViewer2ViewportCoordinates point) {
    panGrab = worldAt(pixelsX(point.x), pixelsY(point.y));
  }

  /**
   * Moves the camera so that the world point grabbed by StartPanning lies under the point.
   */
  public void PanTo(TiMapViewer2ViewportCoordinates point) {
    if (panGrab != null) {
      place(panGrab, pixelsX(point.x), pixelsY(point.y));
    }
  }

  /**
   * Ends the pan where the last PanTo left the camera; the point is not used.
   */
  public void StopPanning(TiMapViewer2ViewportCoordinates point) {
    panGrab = null;
  }

  /**
   * The observer is told the current look-at and bounds at once and on every change.
   */
  public void RegisterCameraObserver(IMapViewer2CameraObserver observer) {
    observers.add(observer);
    tell(observer);
  }

  public void UnregisterCameraObserver(IMapViewer2CameraObserver observer) {
    observers.remove(observer);
  }

  void setSurfaceSize(long width, long height) {
    this.width = width;
    this.height = height;
    changed();
  }

  double pixelDistance(TiMapViewer2ViewportCoordinates point, double latitude, double longitude) {
    double[] pixels = pixelsOf(new double[] { latitude, longitude });
    return Math.hypot(pixels[0] - pixelsX(point.x), pixels[1] - pixelsY(point.y));
  }

  double touchRadius() {
    return dpi / 6.0;
  }

  // The first corner is the bottom (south-west) one, the second the top (north-east) one. The
  // viewer owns what it hands the observer and frees it after the calls.
  private void tell(IMapViewer2CameraObserver observer) {
    TiMapViewer2WorldCoordinates first = coordinates(worldAt(-width / 2.0, height / 2.0));
    TiMapViewer2WorldCoordinates second = coordinates(worldAt(width / 2.0, -height / 2.0));
    TiMapViewer2WorldCoordinates lookAt = GetLookAtPointWorldCoords();
    observer.OnMapViewer2ViewBoundsChanged(viewer, first, second);
    observer.OnMapViewer2LookAtPositionChanged(viewer, lookAt);
    first.delete();
    second.delete();
    lookAt.delete();
  }

  // Moves the look-at point so that the world point lies at the pixel offset from the centre.
  private void place(double[] world, double pixelsX, double pixelsY) {
    latitude = world[0] + pixelsY * degreesPerPixel();
    longitude = world[1] - pixelsX * degreesPerPixel() / Math.cos(Math.toRadians(latitude));
    changed();
  }

  private void changed() {
    for (IMapViewer2CameraObserver observer : observers) {
      tell(observer);
    }
  }

  // Latitude and longitude at a pixel offset from the centre (x to the right, y downwards).
  private double[] worldAt(double pixelsX, double pixelsY) {
    return new double[] { latitude - pixelsY * degreesPerPixel(),
        longitude + pixelsX * degreesPerPixel() / Math.cos(Math.toRadians(latitude)) };
  }

  private double[] pixelsOf(double[] world) {
    return new double[] { (world[1] - longitude) * Math.cos(Math.toRadians(latitude)) / degreesPerPixel(),
        (latitude - world[0]) / degreesPerPixel() };
  }

  private double degreesPerPixel() {
    return scale * METRES_PER_INCH / dpi / METRES_PER_DEGREE;
  }

  // The viewport spans the surface from -Integer.MAX_VALUE to Integer.MAX_VALUE on both axes.
  private double pixelsX(int viewportX) {
    return Math.max(viewportX, -VIEWPORT_MAX) / VIEWPORT_MAX * width / 2;
  }

  private double pixelsY(int viewportY) {
    return Math.max(viewportY, -VIEWPORT_MAX) / VIEWPORT_MAX * height / 2;
  }

  private static int viewport(double pixels, long size) {
    return (int) Math.max(-VIEWPORT_MAX, Math.min(VIEWPORT_MAX, Math.rint(pixels * 2 / size * VIEWPORT_MAX)));
  }

  private static double[] degrees(TiMapViewer2WorldCoordinates point) {
    return new double[] { point.getLatitudeMicroDegrees() / 1e6, point.getLongitudeMicroDegrees() / 1e6 };
  }

  private static TiMapViewer2WorldCoordinates coordinates(double[] degrees) {
    return new TiMapViewer2WorldCoordinates((int) Math.rint(degrees[0] * 1e6), (int) Math.rint(degrees[1] * 1e6));
  }
}
