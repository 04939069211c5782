package com.obsatro.pnd.maplib;

import android.support.annotation.NonNull;

import com.obsatro.navkit.map.Layer;

/**
 * The class represents an object which can be added to a map to be rendered.
 */
public abstract class Renderable {
    /**
     * These values come only from the constructor and the setters below. Subclasses decide whether
     * a change notifies listeners.
     */
    private boolean mIsVisible, mIsSelectable;
    private int mZIndex;
    private Object mTag;

    static final float EPSILON = (float) 1E-8;

    protected Renderable(boolean isVisible, boolean isSelectable, int zIndex) {
        mIsVisible = isVisible;
        mIsSelectable = isSelectable;
        mZIndex = zIndex;
    }

    /**
     * Updates the renderable before rendering.
     */
    abstract void update();

    /**
     * Scopes {@link RenderState} set, adjusts it accordingly and calls
     * {@link RenderTarget#draw(VertexBuffer, RenderState)}.
     *
     * @param target             rendering target
     * @param defaultRenderState state set in {@code target} before invoking the {@code draw()}
     */
    abstract void render(RenderTarget target, RenderState defaultRenderState);

    /**
     * @return {@code true} if this renderable represents a valid state for rendering.
     */
    abstract boolean isValid();

    /**
     * Calling this method will cause removal of native resources
     */
    abstract void release();

    /**
     * Find the top-most renderable at given touchPointNdc point in normalized device coordinates.
     *
     * @param touchPointNdc       A 2D point in normalized device coordinates
     * @param maxTransversal      the maximum transverse to select
     * @return the top most touched {@link Renderable} or {@code null} if no such was found
     */
    abstract Renderable selectTopMostRenderableAt(double[] touchPointNdc, double maxTransversal);

    /**
     * Register a change listener for the Renderable
     *
     * @param listener the listener
     */
    abstract void registerDataChangeListener(DataChangeListener listener);

    /**
     * Unregister a change listener for the Renderable
     *
     * @param listener the listener
     */
    abstract void unregisterDataChangeListener(DataChangeListener listener);

    /**
     * Adds renderable to chosen {@code mapLayer}
     *
     * @param mapLayer layer of the map
     */
    abstract void addTo(@NonNull Layer mapLayer);

    /**
     * Removes renderable from chosen {@code mapLayer}
     *
     * @param mapLayer layer of the map
     */
    abstract void removeFrom(@NonNull Layer mapLayer);

    /**
     * Change the visibility of a renderable.
     *
     * @param isVisible {@code true} if the renderable should be visible, {@code false} otherwise.
     */
    public void setVisibility(boolean isVisible) {
        // The base version does not notify listeners; overriding classes add that where needed.
        mIsVisible = isVisible;
    }

    /**
     * Changes if the renderable can be selected or not.
     *
     * @param isSelectable If the renderable will be selectable
     */
    public void selectable(boolean isSelectable) {
        // This does not notify listeners either.
        mIsSelectable = isSelectable;
    }

    /**
     * @return the visibility value
     */
    public boolean isVisible() {
        return mIsVisible;
    }

    /**
     * @return the selectable value
     */
    public boolean isSelectable() {
        return mIsSelectable;
    }

    /**
     * Sets the z-index of the Renderable.
     *
     * @param zIndex the desired z-index of the Renderable
     */
    public void setZIndex(int zIndex) {
        // The base version only stores the value. Primitive and RenderableLayer override it to
        // propagate the change.
        mZIndex = zIndex;
    }

    /**
     * @return the current z-index value
     */
    public int getZIndex() {
        return mZIndex;
    }

    /**
     * Sets the tag of the Renderable
     *
     * @param tag an object to be stored with renderable
     */
    public void setTag(Object tag) {
        // The tag takes part in equals and hashCode, so it should not change while the renderable
        // sits in a hash-based collection.
        mTag = tag;
    }

    /**
     * @return the tag object stored.
     */
    public Object getTag() {
        return mTag;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the Boolean.hashCode values.
        result = prime * result + (mIsSelectable ? 1231 : 1237);
        result = prime * result + (mIsVisible ? 1231 : 1237);
        result = prime * result + ((mTag == null) ? 0 : mTag.hashCode());
        result = prime * result + mZIndex;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Subclasses call this first and then compare their own type and fields.
        if (obj == null || !(obj instanceof Renderable)) {
            return false;
        }
        Renderable other = (Renderable) obj;
        // The tag comparison is null-safe, so two null tags match.
        return mIsSelectable == other.mIsSelectable && mIsVisible == other.mIsVisible &&
                (mTag == null ? other.mTag == null : mTag.equals(other.mTag)) &&
                this.mZIndex == other.mZIndex;
    }
}
