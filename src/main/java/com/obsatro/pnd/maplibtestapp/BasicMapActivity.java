/*
 * Inflates the map layout, hands the map view this activity as its MapEventCallbacks and forwards
 * resume, pause and destroy to the view; when the map connects, the controller is told to centre
 * on the location a new PointFactory gives.
 */
package com.obsatro.pnd.maplibtestapp;

import android.app.Activity;
import android.os.Bundle;

import com.obsatro.pnd.maplib.MapController;
import com.obsatro.pnd.maplib.MapEventCallbacks;
import com.obsatro.pnd.maplib.MapView;

/**
 * Shows a map centred on the current location.
 */
public class BasicMapActivity extends Activity implements MapEventCallbacks {

    private MapView mMapView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basic_map_activity);
        mMapView = (MapView) findViewById(R.id.mapview);
        // mMapView must be set here first, since every later lifecycle callback calls into it.
        mMapView.getMapControllerAsync(this);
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
    public void onMapConnected(final MapController mapController) {
        mapController.setMapCenter(new PointFactory().getCurrentLocation());
    }

    /**
     * Nothing to undo, as the controller is never stored.
     */
    @Override
    public void onMapDisconnected() {
    }
}
