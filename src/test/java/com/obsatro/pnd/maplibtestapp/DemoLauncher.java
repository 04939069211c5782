/*
 * Launches the demo app's list screen and prints each row with its index, then stops unless the
 * screen property names a row. When it does, the test opens that row's screen and registers
 * connect and disconnect callbacks on every map view in the content tree. It then idles past the
 * map connection and prints the view tree followed by the captured map lines. The callbacks have
 * to be registered before the idle so that they see the connection, and their output is buffered
 * so it prints after the tree.
 */
package com.obsatro.pnd.maplibtestapp;

import android.app.Activity;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsatro.pnd.maplib.MapController;
import com.obsatro.pnd.maplib.MapEventCallbacks;
import com.obsatro.pnd.maplib.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the demo app with Robolectric as its host: prints the launcher's rows and, given
 * -Dscreen=&lt;row&gt;, opens that screen and prints its views and its map's centre and zoom level.
 * Run it by name: mvn -q test -Dtest=DemoLauncher -Dscreen="Markers"
 */
@RunWith(RobolectricTestRunner.class)
public class DemoLauncher {

    @Test
    public void start() throws Exception {
        final MaplibDemoActivity launcher = ScreenHost.launch();
        final ListView rows = launcher.getListView();
        final String screen = System.getProperty("screen");
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            final String row = rows.getAdapter().getItem(i).toString();
            System.out.println("row " + i + ": " + row);
        }
        // Without the property the test ends after the list and passes.
        if (screen == null) {
            return;
        }

        final Activity activity = ScreenHost.open(launcher, screen);
        final View content = activity.findViewById(android.R.id.content);
        final StringBuilder connected = new StringBuilder();
        // Runs before idlePastConnect, so every map's callback is registered before any connection
        // happens.
        watchMaps(content, connected);
        ScreenHost.idlePastConnect();

        System.out.println("screen: " + activity.getClass().getSimpleName());
        printViews(content, "  ");
        System.out.print(connected);
    }

    private static void watchMaps(final View view, final StringBuilder connected) {
        if (view instanceof MapView) {
            ((MapView) view).getMapControllerAsync(new MapEventCallbacks() {
                @Override
                public void onMapConnected(final MapController controller) {
                    // Centre and zoom level are read at the moment of connection, not after later
                    // changes.
                    final Location centre = controller.getMapCenter();
                    connected.append(String.format("map %s connected: centre %.6f, %.6f, zoom level %d%n",
                            name(view), centre.getLatitude(), centre.getLongitude(), controller.getZoomLevel()));
                }

                @Override
                public void onMapDisconnected() {
                    connected.append("map " + name(view) + " disconnected\n");
                }
            });
        } else if (view instanceof ViewGroup) {
            // Recurses only into plain view groups, since a map view's own children are never
            // searched.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                watchMaps(((ViewGroup) view).getChildAt(i), connected);
            }
        }
    }

    private static void printViews(final View view, final String indent) {
        String state = "";
        // A CompoundButton is also a TextView, so it prints both its quoted text and checked=; a
        // SeekBar, being a ProgressBar, prints progress/max.
        if (view instanceof CompoundButton) {
            state = " checked=" + ((CompoundButton) view).isChecked();
        } else if (view instanceof ProgressBar) {
            state = " progress=" + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax();
        }
        if (view instanceof TextView) {
            state = " \"" + ((TextView) view).getText() + "\"" + state;
        }
        System.out.println(indent + view.getClass().getSimpleName() + " " + name(view) + state);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static String name(final View view) {
        // Only ids whose top byte is 0x7f, the app's own resource package, are looked up; for
        // example 0x7f0a0012 >>> 24 is 0x7f. Framework and generated ids print as empty names.
        return view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : "";
    }
}
