/*
 * Deferred action that writes one stored int onto a map renderable: the border color of a Polygon,
 * the line color of a Polyline, or the alpha of an ImageOverlay. SelectableActivity posts it on a
 * Handler to undo a selection highlight.
 */
package com.obsatro.pnd.maplibtestapp;

import com.obsatro.pnd.maplib.ImageOverlay;
import com.obsatro.pnd.maplib.Polygon;
import com.obsatro.pnd.maplib.Polyline;
import com.obsatro.pnd.maplib.Renderable;

/**
 * Runnable implementation to apply a color or alpha value to a {@link Renderable} object
 */
public class RenderableHighlightRunnable implements Runnable {
  private final int mHighlightValue;
  private final Renderable mRenderable;

  RenderableHighlightRunnable(final int highlightValue, final Renderable renderable) {
    mHighlightValue = highlightValue;
    mRenderable = renderable;
  }


  @Override
  public void run() {
    // Any other Renderable subtype is left unchanged.
    if (mRenderable instanceof Polygon) {
      ((Polygon) mRenderable).setBorderColor(mHighlightValue);
    } else if (mRenderable instanceof Polyline) {
      ((Polyline) mRenderable).setColor(mHighlightValue);
    } else if (mRenderable instanceof ImageOverlay) {
      ((ImageOverlay) mRenderable).setAlpha(mHighlightValue);
    }
  }
}
