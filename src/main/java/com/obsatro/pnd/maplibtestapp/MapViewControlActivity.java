/*
 * Drives a map view from on-screen controls: location and arrow buttons, toggles for pan,
 * auto-center, orientation and zoom, zoom buttons, a scale text field with a seek bar, and a
 * map-area readout. In onCreate the activity asks the MapView for its controller asynchronously,
 * and until onMapConnected delivers it every handler talks to a placeholder controller and most
 * buttons stay disabled. Toggle state flows both ways: a user toggle writes to the controller, and
 * controller change listeners write back to the toggles on the UI thread. The scale field and seek
 * bar are kept in step through an exponential mapping between slider progress and map scale.
 */
package com.obsatro.pnd.maplibtestapp;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obsatro.pnd.maplib.MapArea;
import com.obsatro.pnd.maplib.MapController;
import com.obsatro.pnd.maplib.MapController.UnknownLocationException;
import com.obsatro.pnd.maplib.MapEventCallbacks;
import com.obsatro.pnd.maplib.MapUtils;
import com.obsatro.pnd.maplib.MapView;
import com.obsatro.pnd.maplib.MarkerLayer;
import com.obsatro.pnd.maplib.MarkerOperationException;

/**
 * Registered with the MapView as the MapEventCallbacks receiver, so the map reports connection and
 * disconnection through onMapConnected and onMapDisconnected.
 */
public class MapViewControlActivity extends Activity implements MapEventCallbacks {
    public static final int MAXIMUM_SCALE = 1000;
    private static final String TAG = MapViewControlActivity.class.getSimpleName();
    private static final int ZOOM_LEVEL_COUNT = 18;
    private static final int SCALE_SEEK_BAR_MAX_PROGRESS = 200;
    /**
     * Placeholder controller held for the whole activity lifetime, so mMapController is never null
     * before connection or after disconnection.
     */
    private final MapController mDisconnectedMapController = new DisconnectedMapController();
    /**
     * Every UI handler goes through this field rather than a captured controller, so swapping it
     * in onMapConnected or onMapDisconnected redirects all controls at once.
     */
    private MapController mMapController = mDisconnectedMapController;
    private MapView mMapView;
    private Button mLeftLocationButton;
    private Button mRightLocationButton;
    private Button mCurrentLocationButton;
    private ToggleButton mPanButton;
    private ToggleButton mAutoCenterButton;
    private ToggleButton mMapOrientationButton;
    private Button mNorthButton;
    private Button mEastButton;
    private Button mSouthButton;
    private Button mWestButton;
    private ToggleButton mZoomButton;
    /**
     * Stays null until onMapConnected, and the location buttons dereference it, so they stay
     * disabled until then.
     */
    private PointFactory mPointFactory;
    private EditText mMapScaleEditText;
    private SeekBar mMapScaleSeekBar;
    private Button mGetMapAreaButton;
    private EditText mTopLeftLatitudeView;
    private EditText mTopLeftLongitudeView;
    private EditText mBottomRightLatitudeView;
    private EditText mBottomRightLongitudeView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_control_activity);
        mMapView = (MapView) findViewById(R.id.mapview);
        // Starts the asynchronous hand-off that ends in onMapConnected; the controls below are
        // wired now but still act on the placeholder controller.
        mMapView.getMapControllerAsync(this);

        mLeftLocationButton = (Button) findViewById(R.id.left_location);
        mLeftLocationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Location location = mPointFactory.getLeftOffsetLocation();
                panTo(location.getLatitude(), location.getLongitude());
            }
        });

        mRightLocationButton = (Button) findViewById(R.id.right_location);
        mRightLocationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Location location = mPointFactory.getRightOffsetLocation();
                panTo(location.getLatitude(), location.getLongitude());
            }
        });

        mCurrentLocationButton = (Button) findViewById(R.id.current_location);
        mCurrentLocationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                panToCurrent();
            }
        });

        mNorthButton = (Button) findViewById(R.id.pan_north);
        // Each arrow button adds a fixed 0.001 degree step to the latitude or longitude through
        // pan; the listener's repeatStep hook performs each step.
        mNorthButton.setOnTouchListener(new PanRepeater(this, 0.001, 0.0));

        mEastButton = (Button) findViewById(R.id.pan_east);
        mEastButton.setOnTouchListener(new PanRepeater(this, 0.0, 0.001));

        mSouthButton = (Button) findViewById(R.id.pan_south);
        mSouthButton.setOnTouchListener(new PanRepeater(this, -0.001, 0.0));

        mWestButton = (Button) findViewById(R.id.pan_west);
        mWestButton.setOnTouchListener(new PanRepeater(this, 0.0, -0.001));

        mPanButton = (ToggleButton) findViewById(R.id.enable_panning);
        mPanButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                mMapController.setPanEnabled(isChecked);
            }
        });

        mAutoCenterButton = (ToggleButton) findViewById(R.id.enable_autocenter);
        mAutoCenterButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                mMapController.setAutoCenterEnabled(isChecked);
            }
        });

        mMapOrientationButton = (ToggleButton) findViewById(R.id.enable_driving_direction);
        mMapOrientationButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                mMapController
                        .setMapOrientation(isChecked ? MapController.MapOrientation.DRIVING_DIRECTION
                                : MapController.MapOrientation.NORTH_UP);
            }
        });

        final Button zoomInButton = (Button) findViewById(R.id.zoom_in);
        zoomInButton.setOnTouchListener(new ZoomRepeater(this, 1));

        final Button zoomOutButton = (Button) findViewById(R.id.zoom_out);
        zoomOutButton.setOnTouchListener(new ZoomRepeater(this, -1));

        mZoomButton = (ToggleButton) findViewById(R.id.enable_zooming);
        mZoomButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                mMapController.setZoomEnabled(isChecked);
            }
        });

        mMapScaleEditText = (EditText) findViewById(R.id.map_scale_view);
        mMapScaleSeekBar = (SeekBar) findViewById(R.id.map_scale_seek_bar);
        mMapScaleEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
                // Only the Done action applies the scale; returning false leaves the event
                // unconsumed, so the editor's default handling for the action still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    setMapScaleFromEditText();
                }
                return false;
            }
        });
        mMapScaleSeekBar.setMax(SCALE_SEEK_BAR_MAX_PROGRESS);
        mMapScaleSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                // Unused
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                // Unused
            }

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // Filtering on fromUser keeps the setProgress calls made in code from feeding back
                // into setMapScaleFromSeekBar.
                if (fromUser) {
                    setMapScaleFromSeekBar(progress);
                    mMapController.getMapArea();
                }
            }
        });

        mGetMapAreaButton = (Button) findViewById(R.id.get_map_area_button);
        mTopLeftLatitudeView = (EditText) findViewById(R.id.topLeftLatitude);
        mTopLeftLongitudeView = (EditText) findViewById(R.id.topLeftLongitude);
        mBottomRightLatitudeView = (EditText) findViewById(R.id.bottomRightLatitude);
        mBottomRightLongitudeView = (EditText) findViewById(R.id.bottomRightLongitude);
        // Disables the controls until a controller is connected; onMapConnected turns them back
        // on.
        setControlsEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the MapView, which the view needs in order to follow
        // the activity's pause, resume and destroy states.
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
        mMapController = mapController;
        // The point factory is created only here, which is why the location buttons must stay
        // disabled until this callback runs.
        mPointFactory = new PointFactory();

        mMapController.addOnPanEnabledChangedListener(new MapController.OnPanEnabledChangedListener() {
            @Override
            public void onPanEnabledChanged(final boolean isPanEnabled) {
                // Controller listeners may fire on any thread, so checkPanButton and the other
                // check helpers post the toggle change through runOnUiThread.
                checkPanButton(isPanEnabled);
            }
        });
        mMapController.addOnAutoCenterChangedListener(new MapController.OnAutoCenterChangedListener() {
            @Override
            public void onAutoCenterChanged(final boolean isAutoCenterEnabled) {
                checkAutoCenterButton(isAutoCenterEnabled);
            }
        });

        // Controls are enabled before the toggles are synced. Each setChecked that changes a
        // toggle fires its OnCheckedChangeListener, which writes the controller's own value
        // straight back to the controller.
        setControlsEnabled(true);
        mPanButton.setChecked(mMapController.isPanEnabled());
        mAutoCenterButton.setChecked(mMapController.isAutoCenterEnabled());
        mZoomButton.setChecked(mMapController.isZoomEnabled());

        // The zoom listener is registered after the initial setChecked, so the initial sync of the
        // zoom toggle relies only on isZoomEnabled.
        mMapController.addOnZoomEnabledChangedListener(new MapController.OnZoomEnabledChangedListener() {
            @Override
            public void onZoomEnabledChanged(final boolean isZoomEnabled) {
                checkZoomButton(isZoomEnabled);
            }
        });

        // Centers the new map on the point factory's current location and then seeds the scale
        // field and seek bar from the controller's scale.
        mMapController.setMapCenter(mPointFactory.getCurrentLocation());
        mMapScaleEditText.setText(String.valueOf(mMapController.getMapScale()));
        mMapScaleSeekBar.setProgress(getSeekBarProgressFromMapScale(mapController.getMapScale()));

        mGetMapAreaButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the visible area from the controller passed to this callback, fills the
                // four coordinate fields, and marks both corners on a new layer; every click
                // creates another layer.
                MapArea currentMapArea = mapController.getMapArea();
                mTopLeftLatitudeView.setText("" + currentMapArea.getTopLeftPoint().getLatitude());
                mTopLeftLongitudeView.setText("" + currentMapArea.getTopLeftPoint().getLongitude());
                mBottomRightLatitudeView.setText("" + currentMapArea.getBottomRightPoint().getLatitude());
                mBottomRightLongitudeView.setText("" + currentMapArea.getBottomRightPoint().getLongitude());

                try {
                    final MarkerLayer areaLayer = mapController.createLayer();
                    areaLayer.createMarkerAt(currentMapArea.getTopLeftPoint().getLatitude(), currentMapArea.getTopLeftPoint().getLongitude());
                    areaLayer.createMarkerAt(currentMapArea.getBottomRightPoint().getLatitude(), currentMapArea.getBottomRightPoint().getLongitude());
                } catch (MarkerOperationException e) {
                    Log.e(TAG, "Error when creating area markers", e);
                }
            }
        });
    }

    @Override
    public void onMapDisconnected() {
        // Falls back to the placeholder controller so later clicks do not reach the disconnected
        // one; mPointFactory keeps its value.
        mMapController = mDisconnectedMapController;
    }

    private void checkAutoCenterButton(final boolean checked) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAutoCenterButton.setChecked(checked);
            }
        });
    }

    private void checkPanButton(final boolean checked) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPanButton.setChecked(checked);
            }
        });
    }

    /**
     * Moves relative to the current center, for example center 52.0, 4.0 with step 0.001, 0.0
     * gives 52.001, 4.0.
     */
    private void pan(final double latitude, final double longitude) {
        final Location mapCenter = mMapController.getMapCenter();
        panTo(mapCenter.getLatitude() + latitude, mapCenter.getLongitude() + longitude);
    }

    /**
     * Builds a Location from the raw coordinates and applies it only if MapUtils.isValidLocation
     * accepts it; otherwise the call silently does nothing.
     */
    private void panTo(final double latitude, final double longitude) {
        final Location location = new Location("TomTom");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        if (MapUtils.isValidLocation(location)) {
            mMapController.setMapCenter(location);
        }
    }

    /**
     * When the controller has no current location it throws UnknownLocationException, and the user
     * sees a short toast instead.
     */
    private void panToCurrent() {
        try {
            mMapController.setMapCenterToCurrentLocation();
        } catch (UnknownLocationException e) {
            Toast.makeText(this, R.string.no_current_location, Toast.LENGTH_SHORT).show();
        }
    }

    private void checkZoomButton(final boolean checked) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mZoomButton.setChecked(checked);
            }
        });
    }

    /**
     * Steps relative to the current level and ignores steps that leave the controller's range; for
     * example level 17 plus 1 is applied only if the maximum is at least 18.
     */
    private void zoom(final int stepSize) {
        final int zoomLevel = mMapController.getZoomLevel();
        final int levelToSet = zoomLevel + stepSize;
        if (levelToSet >= mMapController.getMinZoomLevel() && levelToSet <= mMapController.getMaxZoomLevel()) {
            mMapController.setZoomLevel(levelToSet);
        }
        // else no operation is needed when the zoom level is out of range
    }

    /**
     * Called with false from onCreate and with true from onMapConnected; it affects the buttons
     * named below and no other control.
     */
    private void setControlsEnabled(final boolean isEnabled) {
        mAutoCenterButton.setEnabled(isEnabled);
        mPanButton.setEnabled(isEnabled);
        mLeftLocationButton.setEnabled(isEnabled);
        mRightLocationButton.setEnabled(isEnabled);
        mCurrentLocationButton.setEnabled(isEnabled);
        mNorthButton.setEnabled(isEnabled);
        mEastButton.setEnabled(isEnabled);
        mSouthButton.setEnabled(isEnabled);
        mWestButton.setEnabled(isEnabled);
        mZoomButton.setEnabled(isEnabled);
    }

    private void setMapScaleFromEditText() {
        try {
            // Parsing as a long lets digit strings beyond int range still parse; the result is
            // bounded by MAXIMUM_SCALE and Integer.MAX_VALUE before the int cast. Empty,
            // non-numeric or too-long input throws NumberFormatException.
            final int mapNewScale = (int) MathUtils.clamp(Long.parseLong(mMapScaleEditText.getText().toString()), MAXIMUM_SCALE, Integer.MAX_VALUE);
            mMapController.setMapScale(mapNewScale);
            mMapScaleEditText.setText(String.valueOf(mapNewScale));
            // Moves the seek bar to match the typed scale; because that change is not from the
            // user, the seek bar listener does not reapply it.
            mMapScaleSeekBar.setProgress(getSeekBarProgressFromMapScale(mapNewScale));
        } catch (final NumberFormatException e) {
            // Reset the editText to the current value
            mMapScaleEditText.setText(String.valueOf(mMapController.getMapScale()));
        }
    }

    /**
     * Only the text field is updated here, because the seek bar already shows the progress the
     * user chose.
     */
    private void setMapScaleFromSeekBar(final int progress) {
        final int newMapScale = getMapScaleFromSeekBarProgress(progress);
        mMapController.setMapScale(newMapScale);
        mMapScaleEditText.setText(String.valueOf(newMapScale));
    }

    /**
     * Touch listener for the zoom buttons; its repeatStep hook moves the zoom level by one fixed
     * step through the activity's zoom method.
     */
    private static class ZoomRepeater extends RepeatingOnTouchListener {
        private final MapViewControlActivity mActivity;
        private final int mStepSize;

        public ZoomRepeater(final MapViewControlActivity activity, final int stepSize) {
            this.mActivity = activity;
            this.mStepSize = stepSize;
        }

        @Override
        protected void repeatStep() {
            mActivity.zoom(mStepSize);
        }
    }

    /**
     * Touch listener for the arrow buttons; its repeatStep hook moves the center by a fixed
     * latitude and longitude offset through the activity's pan method.
     */
    private static class PanRepeater extends RepeatingOnTouchListener {
        private final MapViewControlActivity mActivity;
        private final double mLatitude;
        private final double mLongitude;

        public PanRepeater(final MapViewControlActivity activity, final double latitude, final double longitude) {
            this.mActivity = activity;
            this.mLatitude = latitude;
            this.mLongitude = longitude;
        }

        @Override
        protected void repeatStep() {
            mActivity.pan(mLatitude, mLongitude);
        }
    }

    /**
     * Maps progress 0 to 200 onto 2 to the power of 0 to 18, times 1000. Progress 0 gives 1000,
     * progress 100 gives 1000 times 512, which is 512000, and progress 200 gives 262144000.
     */
    private static int getMapScaleFromSeekBarProgress(final double progress) {
        // The slider value is linear but the map scale is exponential
        return (int) (MAXIMUM_SCALE * Math.pow(2.0, (ZOOM_LEVEL_COUNT * (progress / SCALE_SEEK_BAR_MAX_PROGRESS))));
    }

    /**
     * Inverse of getMapScaleFromSeekBarProgress: progress is 200 times the base-2 log of scale
     * over 1000, divided by 18. A scale of 512000 gives 200 times 9 over 18, which is 100, and a
     * scale of 1000 gives 0. A non-positive scale gives 0, and a scale below 1000 gives a negative
     * value.
     */
    private static int getSeekBarProgressFromMapScale(final double scale) {
        // The slider value is linear but the map scale is exponential
        return scale > 0 ? (int) ((SCALE_SEEK_BAR_MAX_PROGRESS * (Math.log(scale / MAXIMUM_SCALE) / Math.log(2))) / ZOOM_LEVEL_COUNT) : 0;
    }
}
