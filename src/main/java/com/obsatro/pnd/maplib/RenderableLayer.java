package com.obsatro.pnd.maplib;

import android.support.annotation.NonNull;

import com.obsatro.navkit.map.Layer;
import com.obsatro.navkit.map.Map;

/**
 * The class represents a group of Renderables.
 */
public class RenderableLayer extends Renderable implements DataChangeListener {
    /**
     * Every operation is delegated. The strategy decides whether children render directly or
     * through native map layers.
     */
    @NonNull
    private RenderableLayerStrategy mRenderableLayerStrategy;

    /**
     * Creates new RenderableLayer
     */
    public RenderableLayer() {
        // A standalone layer starts visible, selectable and at z-index 0, with the Richfield
        // strategy.
        super(true, true, 0);
        mRenderableLayerStrategy = new RenderableLayerRichfieldStrategy();
    }

    /**
     * A layer bound to a native map uses the Michi strategy, which creates its own sub-layer under
     * nativeRenderableLayer.
     */
    RenderableLayer(@NonNull Map map, @NonNull Layer nativeRenderableLayer) {
        super(true, true, 0);
        mRenderableLayerStrategy = new RenderableLayerMichiStrategy(map, nativeRenderableLayer);
    }

    /**
     * Adds Renderables to the Layer.
     */
    public void add(Renderable renderable) {
        // With the Michi strategy, a nested RenderableLayer has its strategy replaced when it is
        // added.
        mRenderableLayerStrategy.add(renderable);
    }

    /**
     * Removes Renderables from the Layer.
     */
    public boolean remove(Renderable renderable) {
        return mRenderableLayerStrategy.remove(renderable);
    }

    /**
     * Checks if the Layer contains the renderable.
     */
    public boolean contains(Renderable renderable) {
        return mRenderableLayerStrategy.contains(renderable);
    }

    /**
     * Clears the Layer.
     */
    public void clear() {
        mRenderableLayerStrategy.clear();
    }

    /**
     * Checks if the Layer is empty.
     */
    public boolean isEmpty() {
        return mRenderableLayerStrategy.isEmpty();
    }

    /**
     * Returns number of children Renderables
     */
    public int size() {
        return mRenderableLayerStrategy.size();
    }

    /**
     * Sets z-index to same value for all children
     *
     * @param zIndex z-index to set.
     */
    @Override
    public void setZIndex(int zIndex) {
        // The value is stored on this layer and also handed to the strategy, so the children
        // follow it.
        super.setZIndex(zIndex);
        mRenderableLayerStrategy.setZIndex(zIndex);
    }

    /**
     * Updates the renderable before rendering.
     */
    @Override
    public void update() {
        mRenderableLayerStrategy.update();
    }

    /**
     * Scopes {@link RenderState} set, adjusts it accordingly and calls
     * {@link RenderTarget#draw(VertexBuffer, RenderState)}.
     *
     * @param target             rendering target
     * @param defaultRenderState state set in {@code target} before invoking the {@code draw()}
     */
    @Override
    void render(RenderTarget target, RenderState defaultRenderState) {
        mRenderableLayerStrategy.render(target, defaultRenderState);
    }

    /**
     * Adds renderable to chosen {@code mapLayer}
     *
     * @param mapLayer layer of the map
     */
    @Override
    void addTo(@NonNull Layer mapLayer) {
        mRenderableLayerStrategy.addTo(mapLayer);
    }

    /**
     * Removes renderable from chosen {@code mapLayer}
     *
     * @param mapLayer layer of the map
     */
    @Override
    void removeFrom(@NonNull Layer mapLayer) {
        mRenderableLayerStrategy.removeFrom(mapLayer);
    }

    /**
     * @return {@code true} if set of children renderables state is valid
     */
    @Override
    public boolean isValid() {
        return mRenderableLayerStrategy.isValid();
    }

    /**
     * Calling this method will cause removal of all children renderables.
     */
    @Override
    public void release() {
        // Release is handed to the strategy, which decides how the children are released.
        mRenderableLayerStrategy.release();
    }

    /**
     * Find first topmost touched Renderable at given touchPointNdc point in normalized device coordinates.
     *
     * @param touchPointNdc  a 2D point in normalized device coordinates
     * @param maxTransversal the maximum transverse
     * @return first topmost touched {@link Renderable} or {@code null} if no such was found
     */
    @Override
    public Renderable selectTopMostRenderableAt(double[] touchPointNdc, double maxTransversal) {
        return mRenderableLayerStrategy.selectTopMostRenderableAt(touchPointNdc, maxTransversal);
    }

    /**
     * Register a change listener for the Renderable
     *
     * @param listener the listener
     */
    @Override
    public void registerDataChangeListener(DataChangeListener listener) {
        mRenderableLayerStrategy.registerDataChangeListener(listener);
    }

    /**
     * Unregister a change listener for the Renderable
     *
     * @param listener the listener
     */
    @Override
    public void unregisterDataChangeListener(DataChangeListener listener) {
        mRenderableLayerStrategy.unregisterDataChangeListener(listener);
    }

    /**
     * The layer listens to its children's changes and forwards them to the strategy.
     */
    @Override
    public void onDataChanged(Renderable renderable) {
        mRenderableLayerStrategy.onDataChanged(renderable);
    }

    /**
     * Replaces the strategy outright. Children held by the old strategy are not moved to the new
     * one.
     */
    void updateStrategy(@NonNull RenderableLayerStrategy renderableLayerStrategy) {
        mRenderableLayerStrategy = renderableLayerStrategy;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Equality and hash depend on the strategy as well as on the base fields.
        result = prime * result + mRenderableLayerStrategy.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (!(obj instanceof RenderableLayer)) {
            return false;
        }
        RenderableLayer other = (RenderableLayer) obj;
        return mRenderableLayerStrategy.equals(other.mRenderableLayerStrategy);
    }
}
