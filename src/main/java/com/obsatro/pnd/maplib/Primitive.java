/*
 * Base for drawable shapes that keeps a list of data-change listeners and a removal flag.
 * Subclasses call notifyDataChanged after their state changes, and each listener's onDataChanged
 * gets this primitive. release only sets the flag; subclasses read it through isMarkedForRemove
 * during update to free their buffers. Equality and hashing add the flag to the fields compared by
 * Renderable.
 */
package com.obsatro.pnd.maplib;

import android.support.annotation.NonNull;

import com.obsatro.navkit.map.Layer;

import java.util.ArrayList;
import java.util.List;

/**
 * Class represents both a visible and an invisible specialized {@link Renderable} primitive
 */
public abstract class Primitive extends Renderable {
    /**
     * Listeners run in registration order; a listener registered twice is called twice per change.
     */
    private final List<DataChangeListener> mDataChangeListeners = new ArrayList<>();
    private boolean mMarkedForRemove;

    /**
     * Each vertex in a coordinate buffer takes two floats, x then y; Polyline divides the buffer
     * limit by this to count vertices.
     */
    static final int COORDINATES_PER_VERTEX = 2;
    static final int FLOAT_SIZE_BYTES = 4;

    protected Primitive(boolean isVisible, boolean isSelectable, int zIndex) {
        super(isVisible, isSelectable, zIndex);
    }

    /**
     * Sets the z-index of the primitive.
     *
     * @param zIndex the desired z-index of the primitive
     */
    @Override
    public void setZIndex(int zIndex) {
        super.setZIndex(zIndex);
        // Listeners are notified after the new z-index is stored, so they read the updated value.
        notifyDataChanged();
    }

    protected void notifyDataChanged() {
        for (DataChangeListener listener : mDataChangeListeners) {
            listener.onDataChanged(this);
        }
    }

    /**
     * Marks the primitive for removal of its native resources.
     */
    @Override
    public void release() {
        // No native resource is freed here; for a Polyline, the next update call deletes its
        // vertex buffer once this flag is set.
        mMarkedForRemove = true;
    }

    boolean isMarkedForRemove() {
        return mMarkedForRemove;
    }

    @Override
    void addTo(@NonNull Layer mapLayer) {
        // Do nothing
    }

    @Override
    void removeFrom(@NonNull Layer mapLayer) {
        // Do nothing
    }

    @Override
    public void registerDataChangeListener(DataChangeListener listener) {
        mDataChangeListeners.add(listener);
    }

    @Override
    public void unregisterDataChangeListener(DataChangeListener listener) {
        mDataChangeListeners.remove(listener);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = prime * result + (mMarkedForRemove ? 1231 : 1237);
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
        if (!(obj instanceof Primitive)) {
            return false;
        }
        final Primitive other = (Primitive) obj;
        // Two primitives that are otherwise equal stop being equal once only one of them has been
        // released, and the hash changes as well.
        return mMarkedForRemove == other.mMarkedForRemove;
    }
}
