/*
 * Shows the map library version in a TextView, as "v" followed by MapView.getVersion().
 */
package com.obsatro.pnd.maplibtestapp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obsatro.pnd.maplib.MapView;

/**
 * Simple subclass of TextView which shows the map version.
 */
public class MapVersionView extends TextView {

    public MapVersionView(final Context context) {
        super(context);

        // Each constructor sets the text right after super, so the version shows whether the view
        // is built in code or inflated from a layout, with or without a style.
        setVersion();
    }

    public MapVersionView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setVersion();
    }

    public MapVersionView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        setVersion();
    }

    /**
     * Shows the version in this TextView.
     */
    private void setVersion() {
        setText("v" + MapView.getVersion());
    }

}
