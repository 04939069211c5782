/*
 * Map demo in which a radio group switches the location indicator between a sensor location, drawn
 * with a blue or a black chevron drawable, and the map-matched location. Each choice calls
 * setSensorLocationEnabled on mMapController, which is a DisconnectedMapController until
 * onMapConnected supplies the real one. On connection the map is centered and map-matched mode is
 * set.
 */
package com.obsatro.pnd.maplibtestapp;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.widget.RadioGroup;

import com.obsatro.pnd.maplib.MapController;
import com.obsatro.pnd.maplib.MapEventCallbacks;
import com.obsatro.pnd.maplib.MapView;

public class SensorLocationActivity extends Activity implements MapEventCallbacks {

  private MapView mMapView;

  private final MapController mDisconnectedMapController = new DisconnectedMapController();

  @NonNull
  private MapController mMapController = mDisconnectedMapController;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sensor_location_activity);
    mMapView = (MapView) findViewById(R.id.mapview);
    mMapView.getMapControllerAsync(this);

    final RadioGroup sensorLocationRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
    sensorLocationRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(
          final RadioGroup group,
          final int checkedId) {
        // Any other checked id, including -1 when the group is cleared, falls through with no
        // change.
        switch (checkedId) {
          case R.id.sensor_location_blue:
            showSensorLocation(R.drawable.ic_blue_chevron);
            break;
          case R.id.sensor_location_black:
            showSensorLocation(R.drawable.ic_black_chevron);
            break;
          case R.id.map_matched_location:
            showMapMatchedLocation();
            break;
        }
      }
    });
  }

  private void showMapMatchedLocation() {
    // When the sensor location is disabled, the drawable argument is null.
    mMapController.setSensorLocationEnabled(false, null);
  }

  private void showSensorLocation(@DrawableRes final int locationChevronId) {
    mMapController.setSensorLocationEnabled(true, getResources().getDrawable(locationChevronId));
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
  public void onStop() {
    super.onStop();
    // When the activity stops, the controller reverts to map-matched location. The radio group
    // selection is not changed to match.
    showMapMatchedLocation();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    mMapView.onDestroy();
  }

  @Override
  public void onMapConnected(final MapController mapController) {
    final PointFactory pointFactory = new PointFactory();
    mMapController = mapController;
    mMapController.setMapCenter(pointFactory.getCurrentLocation());
    // Map-matched mode is forced on every connection, whatever the radio group currently shows.
    showMapMatchedLocation();
  }

  @Override
  public void onMapDisconnected() {
    mMapController = mDisconnectedMapController;
  }
}
