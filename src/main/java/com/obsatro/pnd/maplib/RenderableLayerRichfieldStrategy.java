/*
 * Keeps its renderables in ascending z-index order, with hashCode breaking ties, and draws them in
 * that order under the shared lock. Each added renderable gets this bucket as its change listener,
 * so a later change goes through the base class's onDataChanged, which removes it and calls
 * sortedInsert again.
 */
package com.obsatro.pnd.maplib;

import android.support.annotation.NonNull;

import java.util.Collections;

class RenderableLayerRichfieldStrategy extends RenderableLayerStrategy {

    @Override
    void add(@NonNull Renderable renderable) {
        renderable.registerDataChangeListener(this);
        sortedInsert(renderable);
    }

    @Override
    void render(@NonNull RenderTarget target, @NonNull RenderState state) {
        if (isValid() && isVisible()) {
            synchronized (mLock) {
                for (Renderable renderable : mRenderables) {
                    renderable.render(target, state);
                }
            }
        }
    }

    @Override
    protected void sortedInsert(@NonNull Renderable renderable) {
        synchronized (mLock) {
            int index = Collections.binarySearch(mRenderables, renderable, mComparator);
            // binarySearch returns -(insertionPoint) - 1 when no equal element exists. With
            // z-indexes [1, 4] and a new z 3, it returns -2, so the index becomes 1 and the list
            // is [1, 3, 4].
            if (index < 0) index = -index - 1;

            if (index < mRenderables.size()) {
                mRenderables.add(index, renderable);
            } else {
                mRenderables.add(renderable);
            }
        }
    }

    @Override
    protected void onRenderableRemoved(@NonNull Renderable renderable) {}

}
