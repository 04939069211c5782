package com.obsatro.pnd.maplibtestapp;

/**
 * A stock map layer as listed by StockLayersActivity. A layer starts disabled, as the route and
 * traffic layers start hidden.
 */
public class LayerData {
    private final int mLayerId;
    private final String mName;
    private boolean mIsEnabled;

    public LayerData(final int layerId, final String name) {
        mLayerId = layerId;
        mName = name;
    }

    public int getLayerId() {
        return mLayerId;
    }

    public String getName() {
        return mName;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    public void setEnabled(final boolean enabled) {
        mIsEnabled = enabled;
    }
}
