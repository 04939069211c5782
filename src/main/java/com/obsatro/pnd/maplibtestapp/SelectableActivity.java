/*
 * Map demo that adds three polygons, two polylines, an image overlay and a marker once the map
 * controller connects. Checkboxes toggle the visibility and selectability of one polygon, one
 * polyline and the overlay, and every touch is reported in four text views. Selecting a shape
 * tints it cyan or dims the overlay to alpha 100; a RenderableHighlightRunnable posted on mHandler
 * restores the color saved in the shape's tag, or alpha 255, 500 ms later. Before onMapConnected
 * runs, and again after onMapDisconnected, mMapController holds a DisconnectedMapController.
 */
package com.obsatro.pnd.maplibtestapp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatro.pnd.maplib.GeoPoint;
import com.obsatro.pnd.maplib.ImageOverlay;
import com.obsatro.pnd.maplib.ImageOverlayBuilder;
import com.obsatro.pnd.maplib.MapController;
import com.obsatro.pnd.maplib.MapEventCallbacks;
import com.obsatro.pnd.maplib.MapListener;
import com.obsatro.pnd.maplib.MapView;
import com.obsatro.pnd.maplib.Marker;
import com.obsatro.pnd.maplib.MarkerLayer;
import com.obsatro.pnd.maplib.MarkerOperationException;
import com.obsatro.pnd.maplib.Polygon;
import com.obsatro.pnd.maplib.PolygonBuilder;
import com.obsatro.pnd.maplib.Polyline;
import com.obsatro.pnd.maplib.PolylineBuilder;
import com.obsatro.pnd.maplib.Renderable;
import com.obsatro.pnd.maplib.RenderableLayer;

import java.io.FileNotFoundException;
import java.util.List;

public class SelectableActivity extends Activity implements MapEventCallbacks {

  private MapView mMapView;

  private TextView mTextTouchEvent;
  private TextView mTextTouchX;
  private TextView mTextTouchY;
  private TextView mTextTouchType;

  /**
   * Placeholder controller, so mMapController starts non-null and falls back to it on disconnect.
   */
  private final MapController mDisconnectedMapController = new DisconnectedMapController();
  private MapController mMapController = mDisconnectedMapController;

  /**
   * These are the renderables the checkboxes act on. They stay null until onMapConnected builds
   * them, which is why each checkbox listener checks for null.
   */
  private Polygon mMutablePolygon;
  private Polyline mMutablePolyline;
  private ImageOverlay mMutableOverlay;

  /**
   * Built once in onMapConnected and added to the layer; no checkbox acts on them.
   */
  private Polygon mZDemoPolygon;
  private Polygon mTriPolygon;
  private Polyline mTriPolyline;

  private RenderableLayer mPrimitivesLayer;

  /**
   * Runs the delayed highlight-restore runnables; onDestroy clears everything pending on it.
   */
  private Handler mHandler = new Handler();

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.selectable_activity);
    mMapView = (MapView) findViewById(R.id.mapview);
    // The controller arrives later through onMapConnected on this activity.
    mMapView.getMapControllerAsync(this);
    mMapView.addMapListener(mMapListener);

    final CheckBox chkPolygonVisibility = (CheckBox) findViewById(R.id.chkVisibilityPolygon);
    // A toggle made before the map connects does nothing. onMapConnected does not read the
    // checkbox state when it builds the polygon later.
    chkPolygonVisibility.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mMutablePolygon != null) {
          mMutablePolygon.setVisibility(isChecked);
        }
      }
    });

    final CheckBox chkPolygonSelectable = (CheckBox) findViewById(R.id.chkSelectablePolygon);
    chkPolygonSelectable.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mMutablePolygon != null) {
          mMutablePolygon.selectable(isChecked);
        }
      }
    });

    final CheckBox chkPolylineVisibility = (CheckBox) findViewById(R.id.chkVisibilityPolyline);
    chkPolylineVisibility.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mMutablePolyline != null) {
          mMutablePolyline.setVisibility(isChecked);
        }
      }
    });

    final CheckBox chkPolylineSelectable = (CheckBox) findViewById(R.id.chkSelectablePolyline);
    chkPolylineSelectable.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mMutablePolyline != null) {
          mMutablePolyline.selectable(isChecked);
        }
      }
    });

    final CheckBox chkImageVisibility = (CheckBox) findViewById(R.id.chkVisibilityImage);
    chkImageVisibility.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mMutableOverlay != null) {
          mMutableOverlay.setVisibility(isChecked);
        }
      }
    });

    final CheckBox chkImageSelectable = (CheckBox) findViewById(R.id.chkSelectableImage);
    chkImageSelectable.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mMutableOverlay != null) {
          mMutableOverlay.selectable(isChecked);
        }
      }
    });

    mTextTouchEvent = (TextView) findViewById(R.id.touchEvent);
    mTextTouchX = (TextView) findViewById(R.id.touchX);
    mTextTouchY = (TextView) findViewById(R.id.touchY);
    mTextTouchType = (TextView) findViewById(R.id.touchType);
  }

  /**
   * Reports map, renderable and marker touches in the text views and drives the temporary
   * highlight of selected renderables.
   */
  private MapListener mMapListener = new MapListener() {
    @Override
    public void onDrag(int prevX, int prevY, int newX, int newY) {
      //Do nothing
    }

    @Override
    public void onRenderableSelected(final Renderable renderable, final int newX, final int newY,
                                     final TouchType touchType) {
      // This stays null for any other Renderable type, and the label then reads "null Touch
      // Event".
      String renderableTypeString = null;

      if (renderable instanceof Polygon) {
        renderableTypeString = "Polygon";
        // Any touch type other than LONG_PRESS_END tints the border cyan. LONG_PRESS_END instead
        // schedules the original border color, read back from the tag, to be restored after 500
        // ms.
        if (touchType != TouchType.LONG_PRESS_END) {
          ((Polygon) renderable).setBorderColor(Color.CYAN);
        } else {
          // The cast assumes the tag holds the Integer border color stored in onMapConnected; a
          // polygon whose tag is null or of another type would make this throw.
          mHandler.postDelayed(new RenderableHighlightRunnable(((Integer) renderable.getTag())
                                                                   .intValue(), renderable), 500);
        }
        // A SINGLE_TAP both tints and schedules its own restore, so for mTriPolygon the border is
        // cyan for about 500 ms and then RED again. Other touch types keep the tint until a
        // LONG_PRESS_END arrives.
        if (touchType == TouchType.SINGLE_TAP) {
          //Restore the original color after a delay
          mHandler.postDelayed(new RenderableHighlightRunnable(((Integer) renderable.getTag())
                                                                   .intValue(), renderable),
                               500);
        }
      } else if (renderable instanceof Polyline) {
        // This uses the same tint and restore scheme as polygons, with the line color kept in the
        // tag.
        renderableTypeString = "Polyline";
        if (touchType != TouchType.LONG_PRESS_END) {
          ((Polyline) renderable).setColor(Color.CYAN);
        } else {
          mHandler.postDelayed(new RenderableHighlightRunnable(((Integer) renderable.getTag())
                                                                   .intValue(), renderable), 500);
        }
        if (touchType == TouchType.SINGLE_TAP) {
          //Restore the original color after a delay
          mHandler.postDelayed(new RenderableHighlightRunnable(((Integer) renderable.getTag())
                                                                   .intValue(), renderable),
                               500);
        }
      } else if (renderable instanceof ImageOverlay) {
        // Images are dimmed to alpha 100 and restored to a fixed 255 rather than a saved value;
        // onMapConnected sets no tag on the overlay.
        renderableTypeString = "Image";
        if (touchType != TouchType.LONG_PRESS_END) {
          ((ImageOverlay) renderable).setAlpha(100);
        } else {
          mHandler.postDelayed(new RenderableHighlightRunnable(255, renderable), 500);
        }
        if (touchType == TouchType.SINGLE_TAP) {
          //Restore full opacity after a delay
          mHandler.postDelayed(new RenderableHighlightRunnable(255, renderable), 500);
        }
      }

      // Coordinates are shown as passed in, e.g. "X : 120".
      mTextTouchEvent.setText(renderableTypeString + " " + "Touch Event");
      mTextTouchX.setText("X : " + Integer.toString(newX));
      mTextTouchY.setText("Y : " + Integer.toString(newY));
      // touchType must be non-null here, or name() throws.
      mTextTouchType.setText("Touch Type : " + touchType.name());
    }

    @Override
    public void onMapTouched(final int newX, final int newY, final TouchType touchType) {
      mTextTouchEvent.setText("Map Touch Event");
      mTextTouchX.setText("X : " + Integer.toString(newX));
      mTextTouchY.setText("Y : " + Integer.toString(newY));
      mTextTouchType.setText("Touch Type : " + touchType.name());
    }

    @Override
    public void onMarkerSelected(final Marker marker, final TouchType touchType) {
      mTextTouchEvent.setText("Marker Touch Event");
      // Marker callbacks carry no coordinates, so the X and Y labels are cleared rather than left
      // showing the previous event.
      mTextTouchX.setText("");
      mTextTouchY.setText("");
      mTextTouchType.setText("Touch Type : " + touchType.name());
      Toast.makeText(SelectableActivity.this, "Marker Selected", Toast.LENGTH_SHORT).show();
    }

  };


  @Override
  public void onResume() {
    super.onResume();
    mMapView.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
    mMapView.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Drops any pending restore runnables so none of them touches a renderable after the map view
    // is destroyed.
    mHandler.removeCallbacksAndMessages(null);
    mMapView.onDestroy();
  }

  /**
   * Each renderable is built and added only while its field is still null, so a repeated
   * connection does not add it twice. The marker layer, the marker and the map center are set up
   * again on each call.
   */
  @Override
  public void onMapConnected(final MapController mapController) {
    mMapController = mapController;
    PointFactory pointFactory = new PointFactory();

    // The layer is fetched once and reused; every renderable below is added to it.
    if (mPrimitivesLayer == null) {
      mPrimitivesLayer = mMapController.getRenderableLayer();
    }

    if (mTriPolygon == null) {
      mTriPolygon = new PolygonBuilder().addAll(pointFactory.getLeftTrianglePoints())
          .borderColor(Color.RED).fillColor(Color.GREEN).borderWidth(7f).selectable(true).build();
      // The initial border color is kept as the tag so the highlight code can restore it later.
      mTriPolygon.setTag(mTriPolygon.getBorderColor());
      mPrimitivesLayer.add(mTriPolygon);
    }

    if (mMutablePolygon == null) {
      // The zIndex values here are 20 for the mutable polygon and the mutable polyline, 4 for the
      // overlay and 1 for mZDemoPolygon. mTriPolygon and mTriPolyline use the builder default.
      mMutablePolygon =
          new PolygonBuilder().addAll(pointFactory.getConcavePoints()).borderColor(Color.BLUE)
              .fillColor(Color.GRAY).borderWidth(7f).zIndex(20).selectable(true).build();
      mMutablePolygon.setTag(mMutablePolygon.getBorderColor());
      mPrimitivesLayer.add(mMutablePolygon);
    }

    if (mZDemoPolygon == null) {
      mZDemoPolygon =
          new PolygonBuilder().addAll(pointFactory.getConvexPoints()).borderColor(Color.MAGENTA)
              .fillColor(Color.WHITE).borderWidth(7f).zIndex(1).selectable(true).build();
      mZDemoPolygon.setTag(mZDemoPolygon.getBorderColor());
      mPrimitivesLayer.add(mZDemoPolygon);
    }

    if (mTriPolyline == null) {
      mTriPolyline =
          new PolylineBuilder().addAll(pointFactory.getRightTrianglePoints()).color(Color.RED)
              .selectable(true).build();
      mTriPolyline.setTag(mTriPolyline.getColor());
      mPrimitivesLayer.add(mTriPolyline);
    }

    if (mMutablePolyline == null) {
      mMutablePolyline =
          new PolylineBuilder().addAll(pointFactory.getStraightLinePoints()).color(Color.BLUE)
              .width(7f).zIndex(20).selectable(true).build();
      mMutablePolyline.setTag(mMutablePolyline.getColor());
      mPrimitivesLayer.add(mMutablePolyline);
    }

    if (mMutableOverlay == null) {
      // Element 0 is used as the north-west corner and element 1 as the south-east corner, so the
      // list needs at least two points.
      final List<GeoPoint> listGeoPoint = pointFactory.getTopSmallSquareCorners();
      mMutableOverlay =
          new ImageOverlayBuilder().nw(listGeoPoint.get(0).getLatitude(),
                                       listGeoPoint.get(0).getLongitude())
              .se(listGeoPoint.get(1).getLatitude(), listGeoPoint.get(1).getLongitude())
              .image(this, R.drawable.bridge).zIndex(4).selectable(true).build();
      mPrimitivesLayer.add(mMutableOverlay);
    }

    final MarkerLayer markerLayer = mMapController.createLayer();

    // If createLayer returns null, neither the marker nor the map center is set.
    if (null != markerLayer) {

      try {
        // Create Marker
        GeoPoint geoPoint = pointFactory.getLeftTriangleOverlappingPoint();
        Marker marker = markerLayer.createMarkerAt(geoPoint.getLatitude(), geoPoint.getLongitude());
        // Both exceptions are only printed, so a failed marker still lets the map be centered
        // below.
        marker.setIcon(this, getResources().getDrawable(R.drawable.alligator));
      } catch (FileNotFoundException ex) {
        ex.printStackTrace();
      } catch (MarkerOperationException ex) {
        ex.printStackTrace();
      }

      mMapController.setMapCenter(pointFactory.getCurrentLocation());
    }
  }

  @Override
  public void onMapDisconnected() {
    // The renderable fields are kept, so a later onMapConnected reuses them instead of rebuilding.
    mMapController = mDisconnectedMapController;
  }

}
