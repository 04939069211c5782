package com.obsatro.pnd.maplibtestapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.obsatro.pnd.maplib.GeoPoint;
import com.obsatro.pnd.maplib.ImageOverlay;
import com.obsatro.pnd.maplib.ImageOverlayBuilder;
import com.obsatro.pnd.maplib.MapController;
import com.obsatro.pnd.maplib.MapEventCallbacks;
import com.obsatro.pnd.maplib.MapView;
import com.obsatro.pnd.maplib.RenderableLayer;

import java.util.List;

/**
 * Test app creating image overlays at runtime on the map. These have
 * configurable attributes.
 */
public class ImageOverlayActivity extends Activity implements MapEventCallbacks, SeekBar.OnSeekBarChangeListener {
    /**
     * The seek bar range 0..255 is passed straight to the overlay as its alpha.
     */
    private static final int ALPHA_MAX = 255;

    private static final int START_Z_INDEX = 10;
    /**
     * Used both as the seek bar's start position and the mutable overlay's alpha, so the two agree
     * when the overlay is first shown.
     */
    private static final int START_ALPHA = 75;

    /**
     * Helper class for get some real GeoPoints.
     */
    private PointFactory mPointFactory;

    /*
     * Containers for user created renderables.
     */
    private RenderableLayer mPrimitivesLayer;

    private ImageOverlay mRadarOverlay;

    private SeekBar mAlphaFillBar;

    private MapView mMapView;

    private ImageOverlay mMutableOverlay;

    private final MapController mDisconnectedMapController = new DisconnectedMapController();

    /**
     * The mapController of this activity. Use DisconnectedMapController until the Map is connected
     * properly. This will provide defaults for the controller methods.
     */
    private MapController mMapController = mDisconnectedMapController;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_overlay_activity);

        mMapView = (MapView) findViewById(R.id.mapview);
        // The result arrives in onMapConnected, since this activity is the MapEventCallbacks.
        mMapView.getMapControllerAsync(this);

        /*
         * Note that these are init even though the map isn't fully loaded or not connected at all yet.
         */

        mAlphaFillBar = (SeekBar) findViewById(R.id.seekBarAlphaFill);
        mAlphaFillBar.setMax(ALPHA_MAX);
        mAlphaFillBar.setProgress(START_ALPHA);
        mAlphaFillBar.setOnSeekBarChangeListener(this);

        final CheckBox overlayVisibility = (CheckBox) findViewById(R.id.chkVisibility);
        overlayVisibility.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (mMutableOverlay != null) {
                    mMutableOverlay.setVisibility(isChecked);
                }
            }
        });

        final Button radarButton = (Button) findViewById(R.id.btnAddPolygon);
        radarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The radar overlay is built only when none exists and the map has connected. It
                // is cleared after removal, so the next add builds a fresh one.
                if (mRadarOverlay == null && mPointFactory != null) {
                    final List<GeoPoint> corners = mPointFactory.getContinentSizedRectangleCorners();
                    final ImageOverlayBuilder builder = new ImageOverlayBuilder().nw(corners.get(0)).se(corners.get(1))
                            .image(mMapView.getContext(), R.drawable.weatherradar).alpha(127);
                    mRadarOverlay = builder.build();
                }
                // This toggles the radar overlay: it is added if not in the layer, otherwise
                // removed.
                updateRadarButton(radarButton);

            }
        });

        findViewById(R.id.btnZIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mMutableOverlay != null) { // If nothing is there, MutableOverlay changes are ignored.
                    if (mRadarOverlay == null) {
                        // Change Z index of existing overlay if the radar overlay is not shown.
                        mMutableOverlay.setZIndex(START_Z_INDEX);
                    } else {
                        // Swap the z indexes of the radar and the mutable overlay.
                        final int zindex = mRadarOverlay.getZIndex();
                        // This swaps the two z indexes, e.g. radar 3 and mutable 10 become radar
                        // 10 and mutable 3.
                        mRadarOverlay.setZIndex(mMutableOverlay.getZIndex());
                        mMutableOverlay.setZIndex(zindex);
                    }
                }
            }
        });

        // At creation mRadarOverlay is null, so this call changes nothing.
        updateRadarButton(radarButton);
    }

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
        mMapView.onDestroy();
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (mMutableOverlay != null) {// If nothing is there, MutableOverlay changes are ignored.
            if (seekBar == mAlphaFillBar) {
                mMutableOverlay.setAlpha(progress);
            } // mAlphaFillBar
        }
    }

    @Override
    public void onMapConnected(final MapController controller) {
        mMapController = controller;

        // A new PointFactory is made on every connection.
        mPointFactory = new PointFactory();

        // The renderable layer is fetched only once and kept across reconnections.
        if (mPrimitivesLayer == null) {
            mPrimitivesLayer = mMapController.getRenderableLayer();
        }

        final List<GeoPoint> corners = mPointFactory.getCitySizedRectangleCorners();

        final GeoPoint nw = corners.get(0);
        final GeoPoint se = corners.get(1);

        // Corner 0 is the north-west point and corner 1 the south-east point.
        mMapController.setMapArea(nw.getLatitude(), nw.getLongitude(), se.getLatitude(), se.getLongitude());

        // Don't create an overlay if the map isn't even loaded, nor a second one on a reconnect.
        if (mMutableOverlay == null && mMapController.getMaxZoomLevel() != 0) {

            final ImageOverlayBuilder builder = new ImageOverlayBuilder().nw(nw).se(se)
                    .image(this, R.drawable.amsterdam_meyers_grosses_konversations_lexikon_1905).alpha(START_ALPHA)
                    .zIndex(START_Z_INDEX);
            // The overlay starts with START_ALPHA and START_Z_INDEX, matching the seek bar and the
            // z index button's reset value.
            mMutableOverlay = builder.build();

            mPrimitivesLayer.add(mMutableOverlay);
        }

    }

    @Override
    public void onMapDisconnected() {
        // Falling back keeps mMapController non-null after disconnection.
        mMapController = mDisconnectedMapController;
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        // No op
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        // No op
    }

    private void updateRadarButton(final Button radarButton) {
        if (mRadarOverlay != null && mPrimitivesLayer != null) {
            // setText and the layer changes are posted to the UI thread, so they happen there.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mPrimitivesLayer.contains(mRadarOverlay)) {
                        mPrimitivesLayer.remove(mRadarOverlay);
                        // The reference is cleared so the click handler builds a new overlay next
                        // time.
                        mRadarOverlay = null;
                        radarButton.setText(R.string.add_overlay_btn_title);
                    } else {
                        mPrimitivesLayer.add(mRadarOverlay);
                        radarButton.setText(R.string.remove_overlay_btn_title);
                    }
                }
            });
        }
    }
}
