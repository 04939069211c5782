/*
 * Shows a list of demo screens and opens the one the user taps. Each list entry pairs a display
 * label with the activity class to launch. The ArrayAdapter renders each entry through its
 * toString, and a click reads the entry back from the adapter to get its class.
 */
package com.obsatro.pnd.maplibtestapp;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MaplibDemoActivity extends ListActivity {
    private final List<MenuItem> mMenuItems = new ArrayList<MenuItem>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMenuItems.add(new MenuItem("Basic Map", BasicMapActivity.class));
        mMenuItems.add(new MenuItem("Stock Layers Management", StockLayersActivity.class));
        mMenuItems.add(new MenuItem("Map View Control", MapViewControlActivity.class));
        mMenuItems.add(new MenuItem("Sensor Location", SensorLocationActivity.class));
        mMenuItems.add(new MenuItem("Markers", MarkerActivity.class));
        mMenuItems.add(new MenuItem("Polylines", PolyLineActivity.class));
        mMenuItems.add(new MenuItem("Polygons", PolygonActivity.class));
        mMenuItems.add(new MenuItem("Textured Polygons", TexturedPolygonActivity.class));
        mMenuItems.add(new MenuItem("Image Overlay", ImageOverlayActivity.class));
        mMenuItems.add(new MenuItem("Two Maps", TwoMapsActivity.class));
        mMenuItems.add(new MenuItem("Select Renderables", SelectableActivity.class));
        // simple_list_item_1 shows one line of text per entry, taken from MenuItem.toString.
        setListAdapter(new ArrayAdapter<MenuItem>(this, android.R.layout.simple_list_item_1, mMenuItems));
    }

    @Override
    public void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        super.onListItemClick(listView, view, position, id);
        // Reads the item from the adapter rather than mMenuItems, so the launched class always
        // matches the row that was displayed.
        Class<? extends Activity> activityClass = ((MenuItem) listView.getAdapter().getItem(position)).getActivityClass();
        // An entry with a null class gets a toast instead of a launch, which allows a menu label
        // to be added before its screen exists.
        if (activityClass == null) {
            Toast.makeText(this, "This item is not implemented yet.", Toast.LENGTH_SHORT).show();
        } else {
            startActivity(new Intent(this, activityClass));
        }
    }

    /**
     * Immutable pair of a label and a target activity class, where the class may be null.
     */
    private static final class MenuItem {
        private final String mItemName;
        private final Class<? extends Activity> mActivityClass;

        public MenuItem(final String itemName, final Class<? extends Activity> activityClass) {
            mItemName = itemName;
            mActivityClass = activityClass;
        }

        public Class<? extends Activity> getActivityClass() {
            return mActivityClass;
        }

        @Override
        public String toString() {
            return mItemName;
        }
    }
}
