/*
 * Stands in for the native map engine's JNI entry points of com.obsatro.navkit.map.camera: plain
 * static Java methods over the engine objects that NavKitEngine keeps under long handles. A
 * camera shares its map's handle. The stand-in does not animate: a camera reaches its target at
 * once, so the target properties are the current ones.
 */
package com.obsatro.navkit.map.camera;

import com.obsatro.navkit.map.NavKitEngine;
import com.obsatro.navkit.map.NavKitEngine.CameraProps;
import com.obsatro.navkit.map.NavKitEngine.CameraUpdateState;

import static com.obsatro.navkit.map.NavKitEngine.free;
import static com.obsatro.navkit.map.NavKitEngine.get;
import static com.obsatro.navkit.map.NavKitEngine.map;
import static com.obsatro.navkit.map.NavKitEngine.put;

/**
 * Maps the camera's JNI calls onto NavKitEngine objects held under long handles. Camera calls look
 * up the map by cPtr, then either apply a CameraProps or CameraUpdateState handle to it or
 * register its current camera under a new handle from put. The CameraProperties and CameraUpdate
 * setters edit their objects in place after NavKitEngine's checks. The two overloads with
 * interpolation and time only reject a negative time and otherwise act like the plain ones.
 */
public class TomTomNavKitMapCameraJNI {

  private static CameraProps props(long cPtr) {
    return get(cPtr, CameraProps.class);
  }

  public static void Camera_setProperties__SWIG_0(long cPtr, Camera self, long properties, CameraProperties properties_) {
    map(cPtr).setCamera(props(properties));
  }

  public static void Camera_updateProperties__SWIG_0(long cPtr, Camera self, long properties, CameraUpdate properties_) {
    map(cPtr).updateCamera(get(properties, CameraUpdateState.class));
  }

  public static void Camera_setProperties__SWIG_1(long cPtr, Camera self, long toSet, CameraProperties toSet_, int interpolation, long time) {
    checkTime(time);
    map(cPtr).setCamera(props(toSet));
  }

  public static void Camera_updateProperties__SWIG_1(long cPtr, Camera self, long toSet, CameraUpdate toSet_, int interpolation, long time) {
    checkTime(time);
    map(cPtr).updateCamera(get(toSet, CameraUpdateState.class));
  }

  private static void checkTime(long time) {
    if (time < 0) {
      throw new IllegalArgumentException("Negative animation time: " + time);
    }
  }

  public static long Camera_getProperties(long cPtr, Camera self) {
    return put(map(cPtr).copyCamera());
  }

  public static long Camera_getTargetProperties(long cPtr, Camera self) {
    return put(map(cPtr).copyCamera());
  }

  // A CameraListener offers no callback the stand-in could call, so it keeps none.

  public static void Camera_registerListener(long cPtr, Camera self, long listener, CameraListener listener_) {
  }

  public static void Camera_unregisterListener(long cPtr, Camera self, long listener, CameraListener listener_) {
  }

  public static void delete_Camera(long cPtr) {
    free(cPtr);
  }

  public static void delete_CameraListener(long cPtr) {
    free(cPtr);
  }

  public static long new_CameraProperties() {
    return put(new CameraProps());
  }

  public static double CameraProperties_getScale(long cPtr, CameraProperties self) {
    return props(cPtr).scale;
  }

  public static void CameraProperties_setScale(long cPtr, CameraProperties self, double toSet) {
    props(cPtr).scale = NavKitEngine.checkScale(toSet);
  }

  public static double CameraProperties_getHeading(long cPtr, CameraProperties self) {
    return props(cPtr).heading;
  }

  public static void CameraProperties_setHeading(long cPtr, CameraProperties self, double toSet) {
    props(cPtr).heading = NavKitEngine.checkHeading(toSet);
  }

  public static long CameraProperties_getLookAt(long cPtr, CameraProperties self) {
    return props(cPtr).lookAtHandle();
  }

  public static void CameraProperties_setLookAt(long cPtr, CameraProperties self, long toSet, com.obsatro.navkit.map.Coordinate toSet_) {
    NavKitEngine.Coord lookAt = NavKitEngine.checkCoord(NavKitEngine.coord(toSet));
    props(cPtr).lookAt.lat = lookAt.lat;
    props(cPtr).lookAt.lon = lookAt.lon;
  }

  public static double CameraProperties_getTilt(long cPtr, CameraProperties self) {
    return props(cPtr).tilt;
  }

  public static void CameraProperties_setTilt(long cPtr, CameraProperties self, double toSet) {
    props(cPtr).tilt = NavKitEngine.checkTilt(toSet);
  }

  public static void CameraProperties_setOffset(long cPtr, CameraProperties self, int x, int y) {
    props(cPtr).xOffset = x;
    props(cPtr).yOffset = y;
  }

  public static int CameraProperties_getXOffset(long cPtr, CameraProperties self) {
    return props(cPtr).xOffset;
  }

  public static int CameraProperties_getYOffset(long cPtr, CameraProperties self) {
    return props(cPtr).yOffset;
  }

  public static void CameraProperties_setPositionMarkerVerticalOffset(long cPtr, CameraProperties self, double toSet) {
    if (!Double.isFinite(toSet)) {
      throw new IllegalArgumentException("Position marker offset must be finite: " + toSet);
    }
    props(cPtr).markerOffset = toSet;
  }

  public static double CameraProperties_getPositionMarkerVerticalOffset(long cPtr, CameraProperties self) {
    return props(cPtr).markerOffset;
  }

  public static void CameraProperties_setFollowPositionMode(long cPtr, CameraProperties self, int mode) {
    props(cPtr).followMode = mode;
  }

  public static int CameraProperties_getFollowPositionMode(long cPtr, CameraProperties self) {
    return props(cPtr).followMode;
  }

  public static void delete_CameraProperties(long cPtr) {
    free(cPtr);
  }

  public static long new_CameraUpdate() {
    return put(new CameraUpdateState());
  }

  public static void CameraUpdate_zoomTo(long cPtr, CameraUpdate self, double scale) {
    get(cPtr, CameraUpdateState.class).scale = NavKitEngine.checkScale(scale);
  }

  public static void CameraUpdate_lookAtMoveTo(long cPtr, CameraUpdate self, double latitude, double longitude) {
    get(cPtr, CameraUpdateState.class).lookAt = NavKitEngine.checkCoord(new NavKitEngine.Coord(latitude, longitude));
  }

  public static void delete_CameraUpdate(long cPtr) {
    free(cPtr);
  }
}
