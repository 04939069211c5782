/*
 * Shows a map with three marker layers, lets the user move one marker's anchor with nine buttons,
 * and lets two check boxes show or hide two of the layers. onCreate wires the views and asks the
 * MapView for a controller asynchronously. Until onMapConnected delivers that controller, and
 * again after onMapDisconnected, every controller call goes to mDisconnectedMapController. On
 * connection a new PointFactory supplies the coordinates, the layers are built on the first pass
 * only, and the map is centred on the factory's location. The fields the buttons and check boxes
 * act on stay null until that first connection has built the layers.
 */
package com.obsatro.pnd.maplibtestapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obsatro.pnd.maplib.GeoPoint;
import com.obsatro.pnd.maplib.MapController;
import com.obsatro.pnd.maplib.MapEventCallbacks;
import com.obsatro.pnd.maplib.MapView;
import com.obsatro.pnd.maplib.Marker;
import com.obsatro.pnd.maplib.MarkerLayer;
import com.obsatro.pnd.maplib.MarkerOperationException;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * This activity is responsible for displaying markers.
 */
public class MarkerActivity extends Activity implements MapEventCallbacks{

    /**
     * Receives the activity's resume, pause and destroy calls, and is the source of the controller
     * through getMapControllerAsync.
     */
    private MapView mMapView;
    /**
     * Marker at the factory's centre point that keeps the library's default icon. It stays null
     * until createSimpleMarkerLayer reaches its ninth point, so the anchor buttons do nothing
     * before then, or if that method failed earlier.
     */
    private Marker mDefaultIconMarker;
    /**
     * Held in a final field so onMapDisconnected can restore the same instance each time.
     */
    private final MapController mDisconnectedMapController = new DisconnectedMapController();
    /**
     * Refers to the live controller only between onMapConnected and onMapDisconnected. The
     * listeners read this field when they run, so listeners created in onCreate use whichever
     * controller is current at that moment.
     */
    private MapController mMapController = mDisconnectedMapController;

    //create a factory which generates a list of geopoints used by all layers
    private PointFactory mPointFactory;
    /**
     * Kept in fields because the check boxes toggle them; the icon-per-marker layer is not kept.
     * mBarsMarkerLayer also acts as the guard in onMapConnected, since it is the last layer
     * created.
     */
    private MarkerLayer mBarsMarkerLayer;
    private MarkerLayer mCampingMarkerLayer;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.marker_activity);

        mMapView = (MapView) findViewById(R.id.mapview);
        // Returns before the map is ready; the controller arrives later through onMapConnected.
        mMapView.getMapControllerAsync(this);

        //indicate the version of the framework in the demo app
        final TextView versionLabel = (TextView) this.findViewById(R.id.version_label);
        versionLabel.setText("v" + MapView.getVersion());

        // create the onClick listener for the marker anchor floating buttons
        final View.OnClickListener onMarkerAnchorClickListener = new View.OnClickListener() {
            // Each button maps to an anchor pair. The first value runs from -1 (west) to 1 (east)
            // and the second from -1 (north) to 1 (south), as the button ids pair them. For
            // example, marker_ne gives (1, -1) and marker_c gives (0, 0).
            @Override
            public void onClick(View v) {
                //only proceed if a valid marker has been created for testing
                if(mDefaultIconMarker != null) {
                    try {
                        if (v.getId() == R.id.marker_n) {
                            mDefaultIconMarker.setAnchorPoint(0, -1);
                        } else if (v.getId() == R.id.marker_ne) {
                            mDefaultIconMarker.setAnchorPoint(1, -1);
                        } else if (v.getId() == R.id.marker_e) {
                            mDefaultIconMarker.setAnchorPoint(1, 0);
                        } else if (v.getId() == R.id.marker_se) {
                            mDefaultIconMarker.setAnchorPoint(1, 1);
                        } else if (v.getId() == R.id.marker_s) {
                            mDefaultIconMarker.setAnchorPoint(0, 1);
                        } else if (v.getId() == R.id.marker_sw) {
                            mDefaultIconMarker.setAnchorPoint(-1, 1);
                        } else if (v.getId() == R.id.marker_w) {
                            mDefaultIconMarker.setAnchorPoint(-1, 0);
                        } else if (v.getId() == R.id.marker_nw) {
                            mDefaultIconMarker.setAnchorPoint(-1, -1);
                        } else if (v.getId() == R.id.marker_c) {
                            mDefaultIconMarker.setAnchorPoint(0, 0);
                        }
                    } catch (MarkerOperationException e) {
                        // A rejected anchor change is only printed, and the listener returns
                        // normally.
                        e.printStackTrace();
                    }
                }
            }
        };

        //register the above listener for each of the buttons
        findViewById(R.id.marker_n).setOnClickListener(onMarkerAnchorClickListener);
        findViewById(R.id.marker_ne).setOnClickListener(onMarkerAnchorClickListener);
        findViewById(R.id.marker_e).setOnClickListener(onMarkerAnchorClickListener);
        findViewById(R.id.marker_se).setOnClickListener(onMarkerAnchorClickListener);
        findViewById(R.id.marker_s).setOnClickListener(onMarkerAnchorClickListener);
        findViewById(R.id.marker_sw).setOnClickListener(onMarkerAnchorClickListener);
        findViewById(R.id.marker_w).setOnClickListener(onMarkerAnchorClickListener);
        findViewById(R.id.marker_nw).setOnClickListener(onMarkerAnchorClickListener);
        findViewById(R.id.marker_c).setOnClickListener(onMarkerAnchorClickListener);

        //create on click listener for the Bars check box
        final CheckBox barsLayerCheckBox = (CheckBox) findViewById(R.id.chk_bars);
        // Checked before the listener is attached, so setting the initial state triggers no
        // visibility call while no controller is connected.
        barsLayerCheckBox.setChecked(true);
        barsLayerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Uses mMapController at click time, so after a disconnect this call reaches
                // mDisconnectedMapController. mBarsMarkerLayer is null until the first connection
                // has built the layers.
                mMapController.setLayerVisibility(mBarsMarkerLayer, buttonView.isChecked());
            }
        });

        //create on click listener for the campings check box
        final CheckBox campingsLayerCheckBox = (CheckBox) findViewById(R.id.chk_campings);
        campingsLayerCheckBox.setChecked(true);
        campingsLayerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                mMapController.setLayerVisibility(mCampingMarkerLayer, buttonView.isChecked());
            }
        });
    }

    /**
     * The MapView receives each lifecycle call after the activity's own super call.
     */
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

    /**
     * Called on every connection. It replaces the controller and builds a fresh PointFactory, so
     * the centre comes from the latest shared location. It creates the layers only while
     * mBarsMarkerLayer is still null.
     */
    @Override
    public void onMapConnected(final MapController mapController) {
        mMapController = mapController;
        mPointFactory = new PointFactory();
        // The layers are created on the first connection only; the map keeps them across
        // reconnects.
        if (mBarsMarkerLayer == null) {
            // Create a set of markers with individual icons, located at different offsets.
            createSimpleMarkerLayer();

            //create a layer which uses a single custom icon, and markers which are located in a random manner
            createCampingLayers();

            //create a layer which uses a single custom icon, with a different set of points than the one above
            createBarsLayers();
        }

        //center the map
        mMapController.setMapCenter(mPointFactory.getCurrentLocation());
        // Applied on every connection after the centre, so each reconnect sets both centre and
        // zoom again.
        mMapController.setZoomLevel(14);
    }

    @Override
    public void onMapDisconnected() {
        // Later check-box clicks go to the disconnected controller instead of the one that was
        // handed over.
        mMapController = mDisconnectedMapController;
    }

    /**
     * Builds a layer in which each marker gets its own drawable. getMarkerPoints returns nine
     * points: indices 0 to 7 receive the eight icons in order. Index 8 has offset (0, 0), so it is
     * the factory centre, and that point becomes mDefaultIconMarker.
     */
    private void createSimpleMarkerLayer() {
        final MarkerLayer markerLayer = mMapController.createLayer();
        try {
            List<GeoPoint> simpleMarkerPoints = mPointFactory.getMarkerPoints();
            Marker marker = markerLayer.createMarkerAt(simpleMarkerPoints.get(0).getLatitude(),
                    simpleMarkerPoints.get(0).getLongitude());
            marker.setIcon(this, getResources().getDrawable(R.drawable.alligator));
            marker = markerLayer.createMarkerAt(simpleMarkerPoints.get(1).getLatitude(),
                    simpleMarkerPoints.get(1).getLongitude());
            marker.setIcon(this, getResources().getDrawable(R.drawable.blast));
            marker = markerLayer.createMarkerAt(simpleMarkerPoints.get(2).getLatitude(),
                    simpleMarkerPoints.get(2).getLongitude());
            marker.setIcon(this, getResources().getDrawable(R.drawable.calendar3));
            marker = markerLayer.createMarkerAt(simpleMarkerPoints.get(3).getLatitude(),
                    simpleMarkerPoints.get(3).getLongitude());
            marker.setIcon(this, getResources().getDrawable(R.drawable.caution));
            marker = markerLayer.createMarkerAt(simpleMarkerPoints.get(4).getLatitude(),
                    simpleMarkerPoints.get(4).getLongitude());
            marker.setIcon(this, getResources().getDrawable(R.drawable.coffee));
            marker = markerLayer.createMarkerAt(simpleMarkerPoints.get(5).getLatitude(),
                    simpleMarkerPoints.get(5).getLongitude());
            marker.setIcon(this, getResources().getDrawable(R.drawable.court));
            marker = markerLayer.createMarkerAt(simpleMarkerPoints.get(6).getLatitude(),
                    simpleMarkerPoints.get(6).getLongitude());
            marker.setIcon(this, getResources().getDrawable(R.drawable.diving));
            marker = markerLayer.createMarkerAt(simpleMarkerPoints.get(7).getLatitude(),
                    simpleMarkerPoints.get(7).getLongitude());
            marker.setIcon(this, getResources().getDrawable(R.drawable.movierental));
            //create a default icon marker intended for testing
            mDefaultIconMarker = markerLayer.createMarkerAt(simpleMarkerPoints.get(8).getLatitude(),
                    simpleMarkerPoints.get(8).getLongitude());
            //the default icon won't be changed
        } catch (FileNotFoundException e) {
            // Either failure stops the sequence. Markers already made stay on the layer, the
            // remaining ones are skipped, and mDefaultIconMarker stays null if index 8 was not
            // reached.
            e.printStackTrace();
        } catch (MarkerOperationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets one icon on the layer, then adds a marker for each of the 19 points from
     * getFirstSetOfMarkerPoints; no marker sets an icon of its own.
     */
    private void createCampingLayers() {
        // Assigned before the try, so the check box has a layer to toggle even if setting the icon
        // or adding a marker fails.
        mCampingMarkerLayer = mMapController.createLayer();
        try {
            mCampingMarkerLayer.setIcon(this, getResources().getDrawable(R.drawable.camping2));
            //place markers on the map view
            List<GeoPoint> campingPoints = mPointFactory.getFirstSetOfMarkerPoints();
            for(GeoPoint point : campingPoints) {
                mCampingMarkerLayer.createMarkerAt(point.getLatitude(),
                        point.getLongitude());
            }
        } catch (FileNotFoundException e) {
            // A failure on the icon skips every marker, and a failure on one marker skips the rest
            // of the list.
            e.printStackTrace();
        } catch (MarkerOperationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as the camping layer, but with the bar icon and the 12 points of
     * getSecondSetOfMarkerPoints. Because this layer is created last, its field is the one
     * onMapConnected checks to avoid building the layers twice.
     */
    private void createBarsLayers() {
        mBarsMarkerLayer = mMapController.createLayer();
        try {
            mBarsMarkerLayer.setIcon(this, getResources().getDrawable(R.drawable.bar));
            //place markers on the map view
            List<GeoPoint> barPoints = mPointFactory.getSecondSetOfMarkerPoints();
            for(GeoPoint point : barPoints) {
                mBarsMarkerLayer.createMarkerAt(point.getLatitude(),
                        point.getLongitude());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (MarkerOperationException e) {
            e.printStackTrace();
        }
    }
}
