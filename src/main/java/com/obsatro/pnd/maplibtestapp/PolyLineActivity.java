/*
 * Shows polylines on a map and lets seek bars, a check box and two buttons change them live.
 * onCreate wires the widgets and asks the map view for a controller asynchronously. onMapConnected
 * then builds three closed outlines into the map's renderable layer and centres the map. Until
 * that callback runs, the polyline fields stay null, so every widget handler checks for null
 * first. The colour, width and visibility controls act on the blue outline, and the z-order button
 * swaps its index with the magenta one.
 */
package com.obsatro.pnd.maplibtestapp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.obsatro.pnd.maplib.MapController;
import com.obsatro.pnd.maplib.MapEventCallbacks;
import com.obsatro.pnd.maplib.MapView;
import com.obsatro.pnd.maplib.Polyline;
import com.obsatro.pnd.maplib.PolylineBuilder;
import com.obsatro.pnd.maplib.RenderableLayer;

/**
 * Demo of polylines drawn on the map, with controls for colour, width, visibility and z-order.
 */
public class PolyLineActivity extends Activity implements MapEventCallbacks,
		SeekBar.OnSeekBarChangeListener {
	
	/**
	 * Placeholder controller kept for the activity's whole life. mMapController points here before
	 * the first connection and again after a disconnect, so that field is never null.
	 */
	private final MapController mDisconnectedMapController = new DisconnectedMapController();
	
	/**
	 * Control that is used for interacting with the map.
	 */
	private MapController mMapController = mDisconnectedMapController;
	
	private MapView mMapView;
	
	private SeekBar mHueBar;
	private SeekBar mAlphaBar;
	private SeekBar mWidthBar;
	
	/**
	 * Taken from the first controller that connects and kept across reconnects; it stays null
	 * until then.
	 */
	private RenderableLayer mPrimitivesLayer;
	/**
	 * Blue outline that the hue, alpha and width bars and the visibility box act on.
	 */
	private Polyline mMutablePolyline;
	/**
	 * Green curve toggled by the add button. It is built lazily and kept, so the same object can
	 * be added and removed repeatedly.
	 */
	private Polyline mAddedPolyline;
	private Polyline mZDemoPolyline;
	private Polyline mTrianglePolyline;
	
	private PointFactory mPointFactory;
	
	// Limits of the HSV color model
	private static final int HUE_MAX = 359;
	private static final int ALPHA_MAX = 255;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.polyline_activity);
         mMapView = (MapView) findViewById(R.id.mapview);
         
         // The controller arrives later through onMapConnected; until then the shape fields are
         // null.
         mMapView.getMapControllerAsync(this);
         
         mHueBar = (SeekBar) findViewById(R.id.seekBarHue);
         // Progress maps straight to the hue in degrees, 0 to 359.
         mHueBar.setMax(HUE_MAX);
         mHueBar.setProgress(0);
         // Listeners are attached after setProgress, so these starting values trigger no callback.
         mHueBar.setOnSeekBarChangeListener(this);
         
         mAlphaBar = (SeekBar) findViewById(R.id.seekBarAlpha);
         mAlphaBar.setMax(ALPHA_MAX);
         mAlphaBar.setProgress(ALPHA_MAX);
         mAlphaBar.setOnSeekBarChangeListener(this);
         
         mWidthBar = (SeekBar) findViewById(R.id.seekBarWidth);
         // Progress 0 to 7 gives widths 1 to 8, since onProgressChanged adds one.
         mWidthBar.setMax(7);
         mWidthBar.setProgress(1);
         mWidthBar.setOnSeekBarChangeListener(this);
         
        final CheckBox polylineVisibility = (CheckBox) findViewById(R.id.chkVisibility);
        polylineVisibility
             .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                      @Override
                      public void onCheckedChanged(final CompoundButton buttonView,
                    		  final boolean isChecked) {
                    	  if (mMutablePolyline != null) {
                    		  mMutablePolyline.setVisibility(isChecked);
                    	  }
                      }
             });
        
        final Button btnAddNewLine = (Button) findViewById(R.id.btnAddLine);
        btnAddNewLine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Built once on the first press after the map has connected and reused, so later
				// presses toggle the same object.
				if (mAddedPolyline == null && mPointFactory != null){
					mAddedPolyline = new PolylineBuilder()
							.addAll(mPointFactory.getCurvedPoints())
							.color(Color.GREEN).width(5f).build();
				}
				if (mPrimitivesLayer != null) {
					if (!mPrimitivesLayer.contains(mAddedPolyline)) {
						mPrimitivesLayer.add(mAddedPolyline);
						btnAddNewLine.setText(R.string.remove_polyline_btn_title);
					} else {
						mPrimitivesLayer.remove(mAddedPolyline);
						btnAddNewLine.setText(R.string.add_polyline_btn_title);
					}
				}
			}
		});
        
        findViewById(R.id.btnZIndex).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Exchanges the two z values, 20 and 1 when built, so each press flips which
				// outline has the higher index. Before the map connects there is nothing to swap.
				if (mMutablePolyline != null) {
					int zIndex = mZDemoPolyline.getZIndex();
					mZDemoPolyline.setZIndex(mMutablePolyline.getZIndex());
					mMutablePolyline.setZIndex(zIndex);
				}
			}
		});
        if (mAddedPolyline != null && mPrimitivesLayer != null) {
			if (!mPrimitivesLayer.contains(mAddedPolyline)) {
				mPrimitivesLayer.add(mAddedPolyline);
				btnAddNewLine.setText(R.string.remove_polyline_btn_title);
			} else {
				btnAddNewLine.setText(R.string.add_polyline_btn_title);
			}
		}
   }
    
    /**
     * Forwards the activity lifecycle to the map view; pause and destroy are passed on the same
     * way.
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
	
	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Drags before the map connects are ignored, and those bar positions are not applied
		// later.
		if (mMutablePolyline != null) {
			if (seekBar == mHueBar) {
				// Rebuilds the colour with full saturation and value and keeps the current alpha.
				// For example, progress 120 on an opaque blue gives opaque pure green.
				mMutablePolyline.setColor(Color.HSVToColor(Color
						.alpha(mMutablePolyline.getColor()),
						new float[] { progress, 1, 1 }));
			} else
				if (seekBar == mAlphaBar) {
					// colorToHSV carries no alpha, so only hue, saturation and value are kept.
					// Progress becomes the new alpha, from 0 for transparent to 255 for opaque.
					float[] prevHSV = new float[3];
					Color.colorToHSV(mMutablePolyline.getColor(), prevHSV);
					mMutablePolyline.setColor(Color.HSVToColor(progress,
							prevHSV));
				} else
					if (seekBar == mWidthBar) {
						// Offset by one so the lowest setting still draws a line of width 1.
						mMutablePolyline.setWidth(progress + 1);
						
					}
		}
		
	}

	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Intentionally blank
		
	}

	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Intentionally blank
		
	}

	/* (non-Javadoc)
	 * @see com.obsatro.pnd.maplib.MapEventCallbacks#onMapConnected(com.obsatro.pnd.maplib.MapController)
	 */
	@Override
	public void onMapConnected(MapController mapController) {
		// Each connection replaces the controller and makes a fresh point factory.
		mMapController = mapController;
		mPointFactory = new PointFactory();

		if (mPrimitivesLayer == null) {
			mPrimitivesLayer = mMapController.getRenderableLayer();
		}
		
		// Repeating the first point closes the triangle outline. The null checks keep the red,
		// blue and magenta outlines from being added again on a reconnect.
		if (mTrianglePolyline == null) {
			mTrianglePolyline = new PolylineBuilder()
					.addAll(mPointFactory.getLeftTrianglePoints())
					.add(mPointFactory.getLeftTrianglePoints().get(0))
					.color(Color.RED).build();
			mPrimitivesLayer.add(mTrianglePolyline);
		}
		if (mMutablePolyline == null) {
			mMutablePolyline = new PolylineBuilder()
					.addAll(mPointFactory.getConcavePoints())
					.add(mPointFactory.getConcavePoints().get(0))
					.color(Color.BLUE).width(7f).zIndex(20).build();
			mPrimitivesLayer
					.add(mMutablePolyline);
		}
		if (mZDemoPolyline == null) {
			mZDemoPolyline = new PolylineBuilder()
					.addAll(mPointFactory.getConvexPoints())
					.add(mPointFactory.getConvexPoints().get(0))
					.color(Color.MAGENTA).width(7f).zIndex(1).build();
			mPrimitivesLayer.add(mZDemoPolyline);
		}
		
		// Centring runs on every connection, not just the first.
		mMapController.setMapCenter(mPointFactory.getCurrentLocation());

	}

	/* (non-Javadoc)
	 * @see com.obsatro.pnd.maplib.MapEventCallbacks#onMapDisconnected()
	 */
	@Override
	public void onMapDisconnected() {
		// Only the controller is swapped back; the layer and polylines are kept for reuse on the
		// next connection.
		mMapController = mDisconnectedMapController;
		
	}
	 
}
