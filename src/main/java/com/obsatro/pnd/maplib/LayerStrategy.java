package com.obsatro.pnd.maplib;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obsatro.navkit.map.Layer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Maintain a sorted list of all add {@code Renderable}s.<BR>
 *
 */
abstract class LayerStrategy
        extends Renderable
        implements DataChangeListener {

    @NonNull
    protected final List<Renderable> mRenderables = new ArrayList<>();

    @Nullable
    protected DataChangeListener mDataChangeListener;

    @NonNull
    protected final Comparator<? super Renderable> mComparator = new RenderableComparator();

    @NonNull
    protected final Object mLock = new Object();

    protected LayerStrategy() {
        // A layer is visible, selectable and has a z-index of zero by default.
        super(true, true, 0);
    }

    /**
     * See {@link List#contains(Object)}.
     */
    boolean contains(@NonNull final Renderable renderable) {
        return this.mRenderables.contains(renderable);
    }

    /**
     * See {@link List#isEmpty()}.
     */
    boolean isEmpty() {
        return this.mRenderables.isEmpty();
    }

    /**
     * See {@link List#size()}.
     */
    int size() {
        return this.mRenderables.size();
    }

    /**
     * Add.
     *
     * @see List#add(Object)
     */
    abstract void add(@NonNull Renderable renderable);

    abstract boolean remove(@NonNull Renderable renderable);

    abstract void clear();

    @Override
    public void setZIndex(final int zIndex) {
        // The z-index sets the sort order in RenderableComparator, so the change is reported to
        // the registered listener.
        super.setZIndex(zIndex);

        if (null != this.mDataChangeListener) {
            this.mDataChangeListener.onDataChanged(this);

        }
    }

    @Override
    void render(@NonNull final RenderTarget target, @NonNull final RenderState state) {
        // Nothing should happen here, all rendering should be delegated to the
        // renderables in this layer
    }

    @Nullable
    @Override
    public abstract Renderable selectTopMostRenderableAt(@NonNull double[] touchPoint, double tolerance);

    @Override
    void addTo(@NonNull final Layer mapLayer) {
        // Nothing to add to the map.
    }

    @Override
    void removeFrom(@NonNull final Layer mapLayer) {
        // Nothing to remove.
    }

    @Override
    void release() {
        // Iteration holds mLock. Any code that changes mRenderables must take the same lock to
        // avoid a ConcurrentModificationException here.
        synchronized (this.mLock) {
            for (final Renderable renderable : this.mRenderables) {
                renderable.release();
            }
        }
    }

    @Override
    void registerDataChangeListener(@NonNull final DataChangeListener changeListener) {
        // Only one listener is kept; registering a new one replaces the previous one.
        mDataChangeListener = changeListener;
        // No need to notify the new DataChangeListener.
    }

    @Override
    void unregisterDataChangeListener(@NonNull final DataChangeListener changeListener) {
        // The argument is not compared, so whatever listener is registered is cleared.
        mDataChangeListener = null;
        // Notification is not sent, because it seems pointless to notify a
        // DataChangeListener that is being removed.
    }

    @Override
    public abstract void onDataChanged(@NonNull final Renderable changedRenderable);
    protected abstract void sortedInsert(@NonNull final Renderable renderable);

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = (result * prime) + this.mRenderables.hashCode();
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        boolean isEqual = false;
        if (this == obj) {
            isEqual = true;
        } else if (super.equals(obj)) {
            if (obj instanceof LayerStrategy) {
                final LayerStrategy other = (LayerStrategy) obj;
                // List equality compares elements pairwise in order, so the same renderables in a
                // different order are not equal.
                isEqual = this.mRenderables.equals(other.mRenderables);
            }
        }
        return isEqual;
    }

    /**
     * Implements a consistent {@code Comparator} between {@code Renderable}s
     * that can sort {@code Renderable}s based on {@code zIndex} and
     * {@code hashCode}.
     *
     */
    private static class RenderableComparator
            implements Comparator<Renderable>, Serializable {

        private static final long serialVersionUID = 8958073544249513750L;

        @Override
        public int compare(final Renderable lhs, final Renderable rhs) {
            // Sorts by ascending z-index and breaks ties by hashCode, so renderables with equal
            // z-index still get a fixed order. Two with the same z-index and the same hashCode
            // compare as equal.
            int result = Integer.compare(lhs.getZIndex(), rhs.getZIndex());
            if (0 == result) {
                result = Integer.compare(lhs.hashCode(), rhs.hashCode());
            }
            return result;
        }
    }
}
