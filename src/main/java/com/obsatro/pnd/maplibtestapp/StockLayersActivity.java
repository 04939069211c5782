/*
 * Map demo with a list that turns two stock map layers, with ids 4 and 5, on or off. Tapping a row
 * flips that row's LayerData enabled flag, passes the new state to setLayerVisibility on the
 * current controller, and redraws the list, where disabled layers appear struck through. The list
 * is enabled only while a real MapController is connected; otherwise mMapController holds a
 * DisconnectedMapController.
 */
package com.obsatro.pnd.maplibtestapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatro.pnd.maplib.MapController;
import com.obsatro.pnd.maplib.MapEventCallbacks;
import com.obsatro.pnd.maplib.MapView;

import java.util.ArrayList;
import java.util.List;

public class StockLayersActivity extends Activity implements OnItemClickListener, MapEventCallbacks {

  private MapView mMapView;
  private ListView mLayersListView;
  private LayerListAdapter mAdapter;
  private final MapController mDisconnectedMapController = new DisconnectedMapController();
  private MapController mMapController = mDisconnectedMapController;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The first tap on a row sends the opposite of the enabled state LayerData starts with; the
    // map's actual layer visibility is never read.
    List<LayerData> stockLayers = new ArrayList<>();
    stockLayers.add(new LayerData(4, "Active route"));
    stockLayers.add(new LayerData(5, "Traffic"));
    mAdapter = new LayerListAdapter(StockLayersActivity.this, stockLayers);

    setContentView(R.layout.stock_layers_activity);
    mMapView = (MapView) findViewById(R.id.mapview);
    mMapView.getMapControllerAsync(this);

    mLayersListView = (ListView) findViewById(R.id.layer_list);
    // The layout's android:enabled does not reach a ListView, so the list is disabled here until
    // onMapConnected.
    mLayersListView.setEnabled(false);
    mLayersListView.setOnItemClickListener(this);
    mLayersListView.setItemsCanFocus(true);
    mLayersListView.setAdapter(mAdapter);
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
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // getItemAtPosition returns the same LayerData object held in the adapter's list, so the
    // flipped flag is what getView sees after notifyDataSetChanged.
    LayerData layer = (LayerData) parent.getItemAtPosition(position);
    layer.setEnabled(!layer.isEnabled());
    setStockLayerVisibility(layer.getLayerId(), layer.isEnabled());
    mAdapter.notifyDataSetChanged();
  }

  @Override
  public void onMapConnected(MapController mapController) {
    mMapController = mapController;
    // This undoes the disable set in onCreate and repeated in onMapDisconnected, so rows can be
    // tapped only while a real controller is in place.
    mLayersListView.setEnabled(true);
    final PointFactory pointFactory = new PointFactory();
    mMapController.setMapCenter(pointFactory.getCurrentLocation());
  }

  @Override
  public void onMapDisconnected() {
    mMapController = mDisconnectedMapController;
    mLayersListView.setEnabled(false);
  }

  private void setStockLayerVisibility(final int layerId, final boolean isShow) {
    mMapController.setLayerVisibility(layerId, isShow);
  }

  /**
   * Adapter over the shared LayerData list. getItemId returns the layer id rather than the row
   * position.
   */
  private static class LayerListAdapter extends BaseAdapter {

    private static final int PADDING_DEFAULT = 10;
    private static final float TEXT_SIZE_RELATED = 1.025F;

    private List<LayerData> mData;
    private Context mContext;

    public LayerListAdapter(Context context, List<LayerData> data) {
      mContext = context;
      mData = data;
    }

    @Override
    public int getCount() {
      return mData.size();
    }

    @Override
    public Object getItem(int position) {
      return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
      return mData.get(position).getLayerId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      TextView layer;
      // A recycled convertView already has its padding and enlarged text, so both are applied only
      // to new views. Scaling by 1.025 again on reuse would grow the text each time, e.g. from 20
      // px to 20.5 px and then to about 21.01 px.
      if (convertView == null) {
        layer = new TextView(mContext);
        layer.setPadding(PADDING_DEFAULT, PADDING_DEFAULT, PADDING_DEFAULT, PADDING_DEFAULT);
        layer.setTextSize(TypedValue.COMPLEX_UNIT_PX, layer.getTextSize() * TEXT_SIZE_RELATED);
      } else {
        layer = (TextView) convertView;
      }

      // Enabled rows get plain text, which also replaces any strikethrough left on a recycled
      // view.
      if (mData.get(position).isEnabled()) {
        layer.setText(mData.get(position).getName());
      } else {
        SpannableString spannableString = new SpannableString(mData.get(position).getName());
        // For a disabled layer, the strikethrough covers the whole name, from index 0 to its
        // length.
        spannableString.setSpan(new StrikethroughSpan(), 0, mData.get(position).getName().length(),
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        layer.setText(spannableString);
      }

      return layer;
    }
  }

}
