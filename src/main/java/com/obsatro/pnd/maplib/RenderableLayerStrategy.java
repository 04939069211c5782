package com.obsatro.pnd.maplib;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obsatro.navkit.map.Layer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Common functionality for renderables' buckets.
 */
abstract class RenderableLayerStrategy extends Renderable implements DataChangeListener {

    /**
     * Kept sorted by mComparator in ascending z-index. Entries near the end are drawn later and
     * are picked first by selectTopMostRenderableAt.
     */
    @NonNull
    protected final List<Renderable> mRenderables = new ArrayList<>();
    @NonNull
    protected final Comparator<? super Renderable> mComparator = new RenderableComparator();
    /**
     * Guards adding, removing and iterating over mRenderables.
     */
    @NonNull
    protected final Object mLock = new Object();
    /**
     * Holds one listener only. Registering replaces the previous one, and unregistering clears it
     * whatever argument is passed.
     */
    @Nullable
    protected DataChangeListener mDataChangeListener;

    protected RenderableLayerStrategy() {
        super(true, true, 0);
    }

    /**
     * Add renderable to bucket.
     * <p>
     * Bucket assumes that {@code renderable} is not yet in any bucket, otherwise ordering issues
     * may occur.
     *
     * @param renderable {@link Renderable} to add to the layer
     */
    abstract void add(@NonNull Renderable renderable);

    /**
     * Remove renderable from bucket.
     *
     * @param renderable {@link Renderable} to remove from the bucket
     *
     * @return true if the renderable was removed
     */
    boolean remove(@NonNull Renderable renderable) {
        synchronized (mLock) {
            boolean result = mRenderables.remove(renderable);
            // Runs even when the renderable was not in the list, so onRenderableRemoved can see
            // renderables this bucket never held.
            renderable.unregisterDataChangeListener(this);
            onRenderableRemoved(renderable);
            return result;
        }
    }

    /**
     * Do this layer already contains the given renderable.
     *
     * @param renderable {@link Renderable} to check for
     *
     * @return {@code true} if this container already contains the given renderable
     */
    boolean contains(@NonNull Renderable renderable) {
        return mRenderables.contains(renderable);
    }

    /**
     * Clear the bucket, all contained {@link Renderable}s are released.
     */
    void clear() {
        synchronized (mLock) {
            // Each renderable is released and detached inside the loop. The list is emptied only
            // afterwards, because removing during a for-each throws
            // ConcurrentModificationException.
            for (Renderable renderable : mRenderables) {
                renderable.release();
                renderable.unregisterDataChangeListener(this);
                onRenderableRemoved(renderable);
            }
            mRenderables.clear();
        }
    }

    /**
     * Update the renderables in the bucket.
     *
     * The {@link Renderable#update()} method will be called each contained {@link Renderable}. If it
     * has become invalid after this call, it is removed from the bucket.
     */
    @Override
    void update() {
        synchronized (mLock) {
            // An explicit iterator is used so entries can be dropped during the walk through
            // Iterator.remove.
            Iterator<Renderable> iterator = mRenderables.iterator();
            while (iterator.hasNext()) {
                Renderable renderable = iterator.next();
                renderable.update();

                // A renderable that turned invalid is dropped, released and no longer listened to.
                if (!renderable.isValid()) {
                    iterator.remove();
                    renderable.release();
                    renderable.unregisterDataChangeListener(this);
                    onRenderableRemoved(renderable);
                }
            }
        }
    }

    @Override
    @Nullable
    public Renderable selectTopMostRenderableAt(@NonNull double[] touchPoint, double radius) {
        if (isVisible() && isSelectable()) {
            synchronized (mLock) {
                // Walks from the end, so the highest z-index, which is drawn on top, is tried first.
                ListIterator<Renderable> renderableIterator = mRenderables.listIterator(mRenderables.size());
                while (renderableIterator.hasPrevious()) {
                    Renderable renderable = renderableIterator.previous();
                    Renderable selectedRenderable = renderable.selectTopMostRenderableAt(touchPoint, radius);
                    if (selectedRenderable != null) {
                        return selectedRenderable;
                    }
                }
            }
        }
        return null;
    }

    @Override
    void render(@NonNull RenderTarget target, @NonNull RenderState state) {}

    @Override
    void removeFrom(@NonNull Layer mapLayer) {
        // nothing, this class is only part of the imaginary layer-renderable tree
    }

    @Override
    void addTo(@NonNull Layer mapLayer) {
        // nothing, this class is only part of the imaginary layer-renderable tree
    }

    boolean isEmpty() {
        return mRenderables.isEmpty();
    }

    int size() {
        return mRenderables.size();
    }

    @Override
    boolean isValid() {
        // A bucket always stays valid, so an enclosing bucket's update never drops it.
        return true;
    }

    @Override
    public void setZIndex(int zIndex) {
        super.setZIndex(zIndex);
        // Tells the owner this bucket's z-index changed, so the owner can re-sort its own list.
        if (mDataChangeListener != null) {
            mDataChangeListener.onDataChanged(this);
        }
    }

    @Override
    void release() {
        synchronized (mLock) {
            for (Renderable renderable : mRenderables) {
                renderable.release();
            }
        }
    }

    @Override
    public void onDataChanged(@NonNull Renderable renderable) {
        synchronized (mLock) {
            // The entry is removed and reinserted because a changed z-index leaves it out of
            // order, and binarySearch in sortedInsert needs a sorted list.
            mRenderables.remove(renderable);
            onRenderableRemoved(renderable);
            sortedInsert(renderable);
        }
    }

    @Override
    void registerDataChangeListener(@NonNull DataChangeListener changeListener) {
        mDataChangeListener = changeListener;
    }

    @Override
    void unregisterDataChangeListener(@NonNull DataChangeListener changeListener) {
        mDataChangeListener = null;
    }

    @Override
    public int hashCode() {
        final int PRIME_NUMBER = 31;
        int hash = super.hashCode();
        // The list contents are part of the hash, so the hash changes whenever renderables are
        // added or removed.
        hash = PRIME_NUMBER * hash + mRenderables.hashCode();
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (this == object) {
            result = true;
        } else if (super.equals(object) && object instanceof RenderableLayerStrategy) {
            RenderableLayerStrategy other = (RenderableLayerStrategy)object;
            // Buckets are equal only when they hold equal renderables in the same order.
            result = mRenderables.equals(other.mRenderables);
        }
        return result;
    }

    /**
     * Insert the {@link Renderable} using a sorted order.
     *
     * @param renderable the renderable to be inserted
     */
    protected abstract void sortedInsert(@NonNull Renderable renderable);

    /**
     * Callback that is invoked when a {@link Renderable} is about to be removed.
     *
     * @param renderable the renderable that is about to be removed
     */
    protected abstract void onRenderableRemoved(@NonNull Renderable renderable);

    /**
     * Comparison strategy for {@link Renderable}s. Used in sorted renderable renderer classes.
     */
    private static class RenderableComparator implements Comparator<Renderable>, Serializable {
        /**
         * The Constant SerialVersionUID
         */
        private static final long serialVersionUID = 8958073544249513750L;

        @Override
        public int compare(Renderable lhs, Renderable rhs) {
            // Lower z-index sorts first; for example, z 2 against 5 gives -1. Ties fall back to
            // hashCode, so renderables with the same z-index still get a fixed order.
            int value = Integer.compare(lhs.getZIndex(), rhs.getZIndex());
            if (value == 0) {
                value = Integer.compare(lhs.hashCode(), rhs.hashCode());
            }
            return value;
        }
    }

}
