package com.obsatro.navkit.map;

/**
 * Moves the map and hit-tests its markers from touch gestures, in surface pixels.
 */
public class Interaction {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public Interaction(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Interaction obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapJNI.delete_Interaction(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void panBegin(Point point) {
    TomTomNavKitMapJNI.Interaction_panBegin(swigCPtr, this, Point.getCPtr(point), point);
  }

  /**
   * Moves the map by the translation since panBegin.
   */
  public void panUpdate(Point translation) {
    TomTomNavKitMapJNI.Interaction_panUpdate(swigCPtr, this, Point.getCPtr(translation), translation);
  }

  public void panEnd(Point velocity) {
    TomTomNavKitMapJNI.Interaction_panEnd(swigCPtr, this, Point.getCPtr(velocity), velocity);
  }

  public void pinchBegin(Point focus) {
    TomTomNavKitMapJNI.Interaction_pinchBegin(swigCPtr, this, Point.getCPtr(focus), focus);
  }

  /**
   * Divides the scale at pinchBegin by the span ratio since then, about the focus.
   */
  public void pinchUpdate(Point focus, float ratio) {
    TomTomNavKitMapJNI.Interaction_pinchUpdate(swigCPtr, this, Point.getCPtr(focus), focus, ratio);
  }

  public void pinchEnd(float velocity) {
    TomTomNavKitMapJNI.Interaction_pinchEnd(swigCPtr, this, velocity);
  }

  public void rotateBegin(Point focus) {
    TomTomNavKitMapJNI.Interaction_rotateBegin(swigCPtr, this, Point.getCPtr(focus), focus);
  }

  /**
   * Adds the angle since rotateBegin to the heading.
   */
  public void rotateUpdate(Point focus, float radians) {
    TomTomNavKitMapJNI.Interaction_rotateUpdate(swigCPtr, this, Point.getCPtr(focus), focus, radians);
  }

  public void rotateEnd(float velocity) {
    TomTomNavKitMapJNI.Interaction_rotateEnd(swigCPtr, this, velocity);
  }

  public void tiltBegin(Point anchor) {
    TomTomNavKitMapJNI.Interaction_tiltBegin(swigCPtr, this, Point.getCPtr(anchor), anchor);
  }

  /**
   * Tilts by the vertical translation since tiltBegin; moving up tilts more.
   */
  public void tiltUpdate(int translationY) {
    TomTomNavKitMapJNI.Interaction_tiltUpdate(swigCPtr, this, translationY);
  }

  public void tiltEnd(int velocity) {
    TomTomNavKitMapJNI.Interaction_tiltEnd(swigCPtr, this, velocity);
  }

  /**
   * Calls the click listeners of the visible markers within the touch tolerance of the point,
   * topmost first, until one returns true.
   *
   * @return whether a listener returned true.
   */
  public boolean tap(Point point) {
    return TomTomNavKitMapJNI.Interaction_tap(swigCPtr, this, Point.getCPtr(point), point);
  }

  /**
   * Zooms in twice about the point.
   */
  public void doubleTap(Point point) {
    TomTomNavKitMapJNI.Interaction_doubleTap(swigCPtr, this, Point.getCPtr(point), point);
  }

  /**
   * Like tap, for the long click listeners.
   */
  public boolean longPress(Point point) {
    return TomTomNavKitMapJNI.Interaction_longPress(swigCPtr, this, Point.getCPtr(point), point);
  }

  /**
   * Like tap, for the long click release listeners.
   */
  public boolean longPressRelease(Point point) {
    return TomTomNavKitMapJNI.Interaction_longPressRelease(swigCPtr, this, Point.getCPtr(point), point);
  }

  /**
   * Zooms out twice about the point.
   */
  public void twoFingerTap(Point point) {
    TomTomNavKitMapJNI.Interaction_twoFingerTap(swigCPtr, this, Point.getCPtr(point), point);
  }
}
