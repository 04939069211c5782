/*
 * Stands in for the native map engine's JNI entry points of the junction view extension: plain
 * static Java methods over the engine objects that NavKitEngine keeps under long handles. The
 * stand-in has no junction images: an extension holds none until a caller gives it an image set
 * with giveJunctionViewImages, as a navigation server would, which notifies its listeners.
 */
package com.obsatro.navkit.map.extension.junctionview;

import com.obsatro.navkit.map.InvalidExtensionId;
import com.obsatro.navkit.map.Map;
import com.obsatro.navkit.map.NavKitEngine;

import java.util.ArrayList;
import java.util.List;

import static com.obsatro.navkit.map.NavKitEngine.free;
import static com.obsatro.navkit.map.NavKitEngine.get;
import static com.obsatro.navkit.map.NavKitEngine.map;
import static com.obsatro.navkit.map.NavKitEngine.put;

public class TomTomNavKitMapExtensionJunctionViewJNI {

  private static final class Junctions extends NavKitEngine.Extension {
    private final List<JunctionViewChangeListener> listeners = new ArrayList<>();
    private byte[][] images = new byte[3][];
    private int displayMode;

    private Junctions(NavKitEngine.MapState map, String claimedId) {
      super(map, claimedId);
    }

    /** Calls the listeners outside the lock. */
    private void notifyListeners() {
      List<JunctionViewChangeListener> listeners;
      synchronized (this) {
        listeners = new ArrayList<>(this.listeners);
      }
      for (JunctionViewChangeListener listener : listeners) {
        listener.onJunctionViewChanged();
      }
    }
  }

  /** An image set; absent images have no child. */
  private static final class ImageSet extends NavKitEngine.Parent {
    private final long[] images = new long[3];
    private int size;

    private ImageSet(byte[][] images) {
      for (int i = 0; i < images.length; i++) {
        if (images[i] != null) {
          this.images[i] = child(images[i].clone());
          size++;
        }
      }
    }
  }

  private static Junctions junctions(long cPtr) {
    return get(cPtr, Junctions.class);
  }

  /**
   * Hands the extension the junction images a navigation server would send (null for an absent
   * one) and notifies its listeners.
   */
  public static void giveJunctionViewImages(long cPtr, byte[] background, byte[] maneuver, byte[] signpost) {
    Junctions junctions = junctions(cPtr);
    synchronized (junctions) {
      junctions.images = new byte[][] {background, maneuver, signpost};
    }
    junctions.notifyListeners();
  }

  public static long JunctionViewExtension_create(long map, Map map_, String id) throws InvalidExtensionId {
    map(map).claimExtensionId(id);
    return put(new Junctions(map(map), id));
  }

  /** The images shown depend on the mode, so a change of mode notifies the listeners. */
  public static void JunctionViewExtension_setJunctionViewDisplayMode(long cPtr, JunctionViewExtension self, int mode) {
    Junctions junctions = junctions(cPtr);
    boolean changed;
    synchronized (junctions) {
      changed = junctions.displayMode != mode;
      junctions.displayMode = mode;
    }
    if (changed) {
      junctions.notifyListeners();
    }
  }

  public static void JunctionViewExtension_doRegisterJunctionViewChangeListener(long cPtr, JunctionViewExtension self, JunctionViewChangeListener listener) {
    synchronized (junctions(cPtr)) {
      junctions(cPtr).listeners.add(listener);
    }
  }

  public static void JunctionViewExtension_doUnregisterJunctionViewChangeListener(long cPtr, JunctionViewExtension self, JunctionViewChangeListener listener) {
    synchronized (junctions(cPtr)) {
      junctions(cPtr).listeners.remove(listener);
    }
  }

  public static long JunctionViewExtension_getJunctionViewImages(long cPtr, JunctionViewExtension self) {
    synchronized (junctions(cPtr)) {
      return put(new ImageSet(junctions(cPtr).images));
    }
  }

  public static void delete_JunctionViewExtension(long cPtr) {
    junctions(cPtr).stop();
    free(cPtr);
  }

  public static long JunctionViewImageSet_getSize(long cPtr, JunctionViewImageSet self) {
    return get(cPtr, ImageSet.class).size;
  }

  public static long JunctionViewImageSet_getBackgroundImage(long cPtr, JunctionViewImageSet self) {
    return get(cPtr, ImageSet.class).images[0];
  }

  public static long JunctionViewImageSet_getManeuverImage(long cPtr, JunctionViewImageSet self) {
    return get(cPtr, ImageSet.class).images[1];
  }

  public static long JunctionViewImageSet_getSignpostImage(long cPtr, JunctionViewImageSet self) {
    return get(cPtr, ImageSet.class).images[2];
  }

  public static void delete_JunctionViewImageSet(long cPtr) {
    free(cPtr);
  }

  public static byte[] JunctionViewImage_getData(long cPtr, JunctionViewImage self) {
    return get(cPtr, byte[].class).clone();
  }

  public static void delete_JunctionViewImage(long cPtr) {
    free(cPtr);
  }
}
