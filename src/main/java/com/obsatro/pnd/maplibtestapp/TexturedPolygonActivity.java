/*
 * Shows four textured polygons on a map and lets four seek bars change each polygon's texture
 * alpha. onCreate inflates the layout, sets every bar to a 0 to 255 range and asks the map view
 * for its controller asynchronously. When the map connects, onMapConnected builds the polygons
 * once, adds them to the controller's renderable layer and centers the map. onProgressChanged then
 * sends each bar's value to its polygon, picked by the bar's view id. mMapController holds the
 * connected controller or, after a disconnect, a DisconnectedMapController, and lifecycle calls
 * are forwarded to the MapView.
 */
package com.obsatro.pnd.maplibtestapp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.obsatro.pnd.maplib.MapController;
import com.obsatro.pnd.maplib.MapEventCallbacks;
import com.obsatro.pnd.maplib.MapView;
import com.obsatro.pnd.maplib.Polygon;
import com.obsatro.pnd.maplib.PolygonBuilder;
import com.obsatro.pnd.maplib.RenderableLayer;

public class TexturedPolygonActivity extends Activity implements MapEventCallbacks, OnSeekBarChangeListener {

    /**
     * Max of every alpha seek bar, so progress runs from 0 to 255 and is passed unchanged as the
     * texture alpha.
     */
    private final static int ALPHA_MAX = 255;

    /**
     * Shared by the pattern polygon's build and its bar's starting progress; the other bars start
     * at ALPHA_MAX.
     */
    private final static int PATTERN_INITIAL_ALPHA = 190;

    private MapView mMapView;
    private final MapController mDisconnectedMapController = new DisconnectedMapController();
    /**
     * Starts as the disconnected controller and returns to it in onMapDisconnected, so the field
     * is never null.
     */
    private MapController mMapController = mDisconnectedMapController;
    /**
     * Fetched on the first connection and reused on later ones.
     */
    private RenderableLayer mPrimitivesLayer;

    private PointFactory mPointFactory;

    private SeekBar mDotsAlphaBar;
    private SeekBar mPatternAlphaBar;
    private SeekBar mPlantAlphaBar;
    private SeekBar mSlashAlphaBar;

    /**
     * These stay null until the first onMapConnected, which is why onProgressChanged checks each
     * one before use.
     */
    private Polygon mDotsPolygon;
    private Polygon mPatternPolygon;
    private Polygon mPlantPolygon;
    private Polygon mSlashPolygon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.textured_polygon_activity);
        mMapView = (MapView) findViewById(R.id.mapview);
        // Returns before the map is ready; onMapConnected receives the controller later.
        mMapView.getMapControllerAsync(this);

        mDotsAlphaBar = (SeekBar) findViewById(R.id.seekBarDotsAlpha);
        mDotsAlphaBar.setMax(ALPHA_MAX);
        // Progress is set before the listener is attached, so these starting values never reach
        // onProgressChanged.
        mDotsAlphaBar.setProgress(ALPHA_MAX);
        mDotsAlphaBar.setOnSeekBarChangeListener(this);
        mPatternAlphaBar = (SeekBar) findViewById(R.id.seekBarPatternAlpha);
        mPatternAlphaBar.setMax(ALPHA_MAX);
        // Starts at PATTERN_INITIAL_ALPHA so the bar matches the textureAlpha the pattern polygon is
        // built with.
        mPatternAlphaBar.setProgress(PATTERN_INITIAL_ALPHA);
        mPatternAlphaBar.setOnSeekBarChangeListener(this);
        mPlantAlphaBar = (SeekBar) findViewById(R.id.seekBarPlantAlpha);
        mPlantAlphaBar.setMax(ALPHA_MAX);
        mPlantAlphaBar.setProgress(ALPHA_MAX);
        mPlantAlphaBar.setOnSeekBarChangeListener(this);
        mSlashAlphaBar = (SeekBar) findViewById(R.id.seekBarSlashAlpha);
        mSlashAlphaBar.setMax(ALPHA_MAX);
        mSlashAlphaBar.setProgress(ALPHA_MAX);
        mSlashAlphaBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The bar is matched by view id and its progress becomes that polygon's texture alpha,
        // e.g. moving the plant bar to 128 sets the plant polygon's alpha to 128; a bar moved
        // before connection changes nothing.
        int id = seekBar.getId();
        if (id == R.id.seekBarDotsAlpha) {
            if (mDotsPolygon != null) {
                mDotsPolygon.setTextureAlpha(progress);
            }
        } else if (id == R.id.seekBarPatternAlpha) {
            if (mPatternPolygon != null) {
                mPatternPolygon.setTextureAlpha(progress);
            }
        } else if (id == R.id.seekBarPlantAlpha) {
            if (mPlantPolygon != null) {
                mPlantPolygon.setTextureAlpha(progress);
            }
        } else if (id == R.id.seekBarSlashAlpha) {
            if (mSlashPolygon != null) {
                mSlashPolygon.setTextureAlpha(progress);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle step is passed on to the map view after the Activity's own handling.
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
        mMapView.onDestroy();
    }

    @Override
    public void onMapConnected(MapController mapController) {
        mMapController = mapController;

        // A new PointFactory is made on every connection and supplies both the polygon outlines
        // and the map center.
        mPointFactory = new PointFactory();
        if (mPrimitivesLayer == null) {
            mPrimitivesLayer = mMapController.getRenderableLayer();
        }

        // The polygons are built and added on the first connection only; the layer keeps them
        // across reconnects.
        if (mPatternPolygon == null) {
            // Only this polygon sets textureAlpha; the other three start with the builder's
            // default alpha while their bars start at ALPHA_MAX.
            mPatternPolygon = new PolygonBuilder()
                    .addAll(mPointFactory.getLeftTrianglePoints())
                    .borderColor(Color.RED)
                    .fillColor(Color.GREEN)
                    .borderWidth(7)
                    .texture(this, R.drawable.pattern)
                    .textureAlpha(PATTERN_INITIAL_ALPHA)
                    .build();
            mPrimitivesLayer.add(mPatternPolygon);

            // Plant gets zIndex 20 and slash 1; pattern and dots leave zIndex at the builder's
            // default.
            mPlantPolygon = new PolygonBuilder()
                    .addAll(mPointFactory.getConcavePoints())
                    .borderColor(Color.BLUE)
                    .fillColor(Color.GRAY)
                    .borderWidth(7)
                    .zIndex(20)
                    .texture(this, R.drawable.plant)
                    .build();
            mPrimitivesLayer.add(mPlantPolygon);

            mSlashPolygon = new PolygonBuilder()
                    .addAll(mPointFactory.getConvexPoints())
                    .borderColor(Color.MAGENTA)
                    .fillColor(Color.WHITE)
                    .borderWidth(7)
                    .zIndex(1)
                    .texture(this, R.drawable.slash)
                    .build();
            mPrimitivesLayer.add(mSlashPolygon);

            // Only points and texture are set here; border and fill come from builder defaults.
            mDotsPolygon = new PolygonBuilder()
                    .addAll(mPointFactory.getBottomSmallSquarePoints())
                    .texture(this, R.drawable.dots)
                    .build();
            mPrimitivesLayer.add(mDotsPolygon);
        }

        // Runs on every connection, unlike the one-time polygon setup.
        mMapController.setMapCenter(mPointFactory.getCurrentLocation());
    }

    @Override
    public void onMapDisconnected() {
        // Switch back to the placeholder so later uses of mMapController still have an object.
        mMapController = mDisconnectedMapController;
    }
}
