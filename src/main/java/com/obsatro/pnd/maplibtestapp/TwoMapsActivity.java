/*
 * Shows two map views in one layout, each asking for its controller with its own id and the
 * activity as the shared callback. onMapConnected reads the id back from the controller to tell
 * the two apart, giving each its own center and zoom. Lifecycle calls are forwarded to both views.
 */
package com.obsatro.pnd.maplibtestapp;

import android.app.Activity;
import android.os.Bundle;

import com.obsatro.pnd.maplib.MapController;
import com.obsatro.pnd.maplib.MapEventCallbacks;
import com.obsatro.pnd.maplib.MapView;

public class TwoMapsActivity extends Activity implements MapEventCallbacks {

    /**
     * Passed to getMapControllerAsync and read back through getId; the two values must differ for
     * the switch to tell the maps apart.
     */
    private final static int RIGHT_ID = 1;
    private final static int LEFT_ID = 2;

    private MapView mMapViewLeft;
    private MapView mMapViewRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.two_maps_activity);
        mMapViewRight = (MapView) findViewById(R.id.mapview1);
        // The view mapview1 is registered as the right map and mapview2 as the left map.
        mMapViewRight.getMapControllerAsync(RIGHT_ID, this);
        mMapViewLeft = (MapView) findViewById(R.id.mapview2);
        mMapViewLeft.getMapControllerAsync(LEFT_ID, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapViewRight.onResume();
        mMapViewLeft.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapViewRight.onPause();
        mMapViewLeft.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapViewRight.onDestroy();
        mMapViewLeft.onDestroy();
    }

    @Override
    public void onMapConnected(MapController mapController) {
        final PointFactory pointFactory = new PointFactory();
        // Right gets its offset center and zoom 10, left its own center and zoom 13; any other id
        // is ignored.
        switch (mapController.getId()) {
            case RIGHT_ID:
                mapController.setMapCenter(pointFactory.getRightOffsetLocation());
                mapController.setZoomLevel(10);
                break;
            case LEFT_ID:
                mapController.setMapCenter(pointFactory.getLeftOffsetLocation());
                mapController.setZoomLevel(13);
                break;
            default:
                break;
        }
    }

    /**
     * Nothing is kept per connection, so a disconnect has nothing to reset.
     */
    @Override
    public void onMapDisconnected() {
    }
}
