package com.obsatro.pnd.maplibtestapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Opens the demo app's screens as its users do: from the launcher's rows.
 */
public final class ScreenHost {

    private ScreenHost() {
    }

    /**
     * @return The launcher, created, started and resumed.
     */
    public static MaplibDemoActivity launch() {
        return Robolectric.buildActivity(MaplibDemoActivity.class).setup().get();
    }

    /**
     * Clicks the launcher's row with the given name and starts the activity the click asked for,
     * resumed, with the main looper idled past the map controller's connect delay.
     */
    public static Activity open(final MaplibDemoActivity launcher, final String row) throws ClassNotFoundException {
        final ListView rows = launcher.getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i).toString().equals(row)) {
                rows.performItemClick(rows.getChildAt(i), i, i);
                final Intent intent = shadowOf(launcher).getNextStartedActivity();
                final Activity activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                idlePastConnect();
                return activity;
            }
        }
        throw new IllegalArgumentException("No row named " + row);
    }

    /**
     * Runs the main looper past the map controller's connect delay.
     */
    public static void idlePastConnect() {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }
}
