/*
 * Shows polygons on a map and lets seek bars, a check box and two buttons change them live.
 * onCreate wires the widgets and requests a controller asynchronously. onMapConnected then fills
 * the map's renderable layer with a red-bordered triangle, a blue-bordered concave polygon and a
 * magenta-bordered convex one, and centres the map. Every handler checks for null because those
 * shapes exist only after that callback. Border and fill each have their own hue and alpha bar,
 * and all of them act on the blue-bordered polygon, which also swaps z-index with the magenta one.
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
import com.obsatro.pnd.maplib.Polygon;
import com.obsatro.pnd.maplib.PolygonBuilder;
import com.obsatro.pnd.maplib.RenderableLayer;

/**
 * Demo of polygons drawn on the map, with controls for colours, border width, visibility and z-order.
 */
public class PolygonActivity extends Activity implements MapEventCallbacks,
		SeekBar.OnSeekBarChangeListener {
	
	/**
	 * Fallback controller that mMapController holds before the first connection and after any
	 * disconnect, so that field is never null.
	 */
	private final MapController mDisconnectedMapController = new DisconnectedMapController();
	
	/**
	 * Control that is used for interacting with the map.
	 */
	private MapController mMapController = mDisconnectedMapController;
	
	private MapView mMapView;
	
	/**
	 * Border and fill each get a hue bar and an alpha bar. onProgressChanged tells these four
	 * apart by reference.
	 */
	private SeekBar mHueBorderBar;
	private SeekBar mHueFillBar;
	private SeekBar mAlphaBorderBar;
	private SeekBar mAlphaFillBar;
	private SeekBar mWidthBar;
	
	/**
	 * Set from the first connected controller and kept across reconnects; it is null until then.
	 */
	private RenderableLayer mPrimitivesLayer;
	/**
	 * Concave polygon that every seek bar and the visibility box edit.
	 */
	private Polygon mMutablePolygon;
	/**
	 * Green-bordered curve toggled by the add button. It is created on the first press after
	 * connection and reused after that.
	 */
	private Polygon mAddedPolygon;
	private Polygon mZDemoPolygon;
	private Polygon mTrianglePolygon;
	
	private PointFactory mPointFactory;
	
	// Limits of the HSV color model
	private static final int HUE_MAX = 359;
	private static final int ALPHA_MAX = 255;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.polygon_activity);
         mMapView = (MapView) findViewById(R.id.mapview);
         
         // Shapes are built later in onMapConnected, so widgets see null fields until then.
         mMapView.getMapControllerAsync(this);
         
         mHueBorderBar = (SeekBar) findViewById(R.id.seekBarHueBorder);
         mHueBorderBar.setMax(HUE_MAX);
         mHueBorderBar.setProgress(0);
         // setProgress comes before the listener is attached, so these starting positions fire no
         // callback and are not pushed to the polygon.
         mHueBorderBar.setOnSeekBarChangeListener(this);
         
         mHueFillBar = (SeekBar) findViewById(R.id.seekBarHueFill);
         mHueFillBar.setMax(HUE_MAX);
         mHueFillBar.setProgress(0);
         mHueFillBar.setOnSeekBarChangeListener(this);
         
         mAlphaFillBar = (SeekBar) findViewById(R.id.seekBarAlphaFill);
         mAlphaFillBar.setMax(ALPHA_MAX);
         mAlphaFillBar.setProgress(ALPHA_MAX);
         mAlphaFillBar.setOnSeekBarChangeListener(this);
         
         mAlphaBorderBar = (SeekBar) findViewById(R.id.seekBarAlphaBorder);
         mAlphaBorderBar.setMax(ALPHA_MAX);
         mAlphaBorderBar.setProgress(ALPHA_MAX);
         mAlphaBorderBar.setOnSeekBarChangeListener(this);
         
         mWidthBar = (SeekBar) findViewById(R.id.seekBarWidth);
         mWidthBar.setMax(7);
         // Starts at 7, matching the 7f border width the polygons are built with.
         mWidthBar.setProgress(7);
         mWidthBar.setOnSeekBarChangeListener(this);
         
        final CheckBox polygonVisibility = (CheckBox) findViewById(R.id.chkVisibility);
        polygonVisibility
             .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                      @Override
                      public void onCheckedChanged(final CompoundButton buttonView,
                    		  final boolean isChecked) {
                    	  if (mMutablePolygon != null) {
                    		  mMutablePolygon.setVisibility(isChecked);
                    	  }
                      }
             });
        
        final Button btnAddPolygon = (Button) findViewById(R.id.btnAddPolygon);
        btnAddPolygon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Built once on the first press after the map has connected and reused, so later
				// presses toggle the same object.
				if (mAddedPolygon == null && mPointFactory != null) {
					mAddedPolygon = new PolygonBuilder()
							.addAll(mPointFactory.getCurvedPoints())
							.borderColor(Color.GREEN).borderWidth(5f).build();
				}
				if (mPrimitivesLayer != null) {
					if (!mPrimitivesLayer.contains(mAddedPolygon)) {
						mPrimitivesLayer.add(mAddedPolygon);
						btnAddPolygon.setText(R.string.remove_polygon_btn_title);
					} else {
						mPrimitivesLayer.remove(mAddedPolygon);
						btnAddPolygon.setText(R.string.add_polygon_btn_title);
					}
				}
			}
		});
        
        findViewById(R.id.btnZIndex).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Exchanges the two z values, 20 and 1 when built, so each press flips which
				// polygon has the higher index. Before the map connects there is nothing to swap.
				if (mMutablePolygon != null) {
					int zindex = mZDemoPolygon.getZIndex();
					mZDemoPolygon.setZIndex(mMutablePolygon.getZIndex());
					mMutablePolygon.setZIndex(zindex);
				}
			}
		});
        if (mAddedPolygon != null && mPrimitivesLayer != null) {
			if (!mPrimitivesLayer.contains(mAddedPolygon)) {
				mPrimitivesLayer.add(mAddedPolygon);
				btnAddPolygon.setText(R.string.remove_polygon_btn_title);
			} else {
				btnAddPolygon.setText(R.string.add_polygon_btn_title);
			}
		}
   }
    
    /**
     * Lifecycle events are passed on to the map view, here and in onPause and onDestroy.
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
		// Bar moves before the map connects change nothing and are not replayed once it does.
		if (mMutablePolygon != null) {
			if (seekBar == mHueBorderBar) {
				// Hue sets saturation and value to full and keeps the border's alpha; progress 0
				// gives red and 240 gives blue.
				mMutablePolygon.setBorderColor(Color.HSVToColor(Color
						.alpha(mMutablePolygon.getBorderColor()),
						new float[] { progress, 1, 1 }));
			} else
				if (seekBar == mHueFillBar) {
					// Same as the border hue, but for the fill. The gray fill has zero saturation,
					// so it turns fully saturated the first time this bar moves.
					mMutablePolygon.setFillColor(Color.HSVToColor(Color
							.alpha(mMutablePolygon.getFillColor()),
							new float[] { progress, 1, 1 }));
				} else
					if (seekBar == mAlphaFillBar) {
						// The HSV array carries no alpha, so the fill keeps its hue, saturation
						// and value while progress, 0 to 255, becomes its alpha.
						float[] prevHSV = new float[3];
						Color.colorToHSV(mMutablePolygon.getFillColor(), prevHSV);
						mMutablePolygon.setFillColor(Color.HSVToColor(progress,
								prevHSV));
					} else
						if (seekBar == mAlphaBorderBar) {
							// Same alpha replacement as the fill branch, applied to the border.
							float[] prevHSV = new float[3];
							Color.colorToHSV(mMutablePolygon.getBorderColor(), prevHSV);
							mMutablePolygon.setBorderColor(Color.HSVToColor(progress,
									prevHSV));
						} else
							if (seekBar == mWidthBar) {
								// Unlike the polyline demo there is no offset, so progress 0 sets
								// a border width of 0.
								mMutablePolygon.setBorderWidth(progress);
								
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
		// Each connection brings a new controller and point factory, but the layer is fetched only
		// the first time.
		mMapController = mapController;
		mPointFactory = new PointFactory();

		if (mPrimitivesLayer == null) {
			mPrimitivesLayer = mMapController.getRenderableLayer();
		}
		
		// The point list is passed as is, without repeating the first point. The null checks keep
		// the red, blue and magenta polygons from being added again on a reconnect.
		if (mTrianglePolygon == null) {
			mTrianglePolygon = new PolygonBuilder()
					.addAll(mPointFactory.getLeftTrianglePoints())
					.borderColor(Color.RED)
					.fillColor(Color.GREEN)
					.borderWidth(7f)
					.build();
			mPrimitivesLayer.add(mTrianglePolygon);
		}
		if (mMutablePolygon == null) {
			mMutablePolygon = new PolygonBuilder()
					.addAll(mPointFactory.getConcavePoints())
					.borderColor(Color.BLUE).fillColor(Color.GRAY).borderWidth(7f).zIndex(20).build();
			mPrimitivesLayer
					.add(mMutablePolygon);
		}
		if (mZDemoPolygon == null) {
			mZDemoPolygon = new PolygonBuilder()
					.addAll(mPointFactory.getConvexPoints())
					.borderColor(Color.MAGENTA).fillColor(Color.WHITE).borderWidth(7f).zIndex(1).build();
			mPrimitivesLayer.add(mZDemoPolygon);
		}
		
		// Runs on every connection, recentring the map each time.
		mMapController.setMapCenter(mPointFactory.getCurrentLocation());

	}

	/* (non-Javadoc)
	 * @see com.obsatro.pnd.maplib.MapEventCallbacks#onMapDisconnected()
	 */
	@Override
	public void onMapDisconnected() {
		// Shapes and layer stay in place, so a later connection reuses them instead of adding
		// copies.
		mMapController = mDisconnectedMapController;
		
	}
	 
}
