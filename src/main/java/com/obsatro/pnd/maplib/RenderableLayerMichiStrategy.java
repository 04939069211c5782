package com.obsatro.pnd.maplib;

import android.support.annotation.NonNull;

import com.obsatro.navkit.map.Layer;
import com.obsatro.navkit.map.Map;

import java.util.Collections;

/**
 * Places renderables in a native map layer and keeps their native drawing order the same as the
 * list's comparator order.
 */
class RenderableLayerMichiStrategy extends RenderableLayerStrategy {

    @NonNull
    private final Layer mLayer;
    @NonNull
    private final Layer mNativeRootLayer;
    @NonNull
    private final Map mMap;

    RenderableLayerMichiStrategy(@NonNull Map map, @NonNull Layer nativeRenderableLayer) {
        mMap = map;
        mNativeRootLayer = nativeRenderableLayer;
        // Each strategy creates its own child layer under the root passed in.
        mLayer = nativeRenderableLayer.addLayer();
    }

    @Override
    void add(@NonNull Renderable renderable) {
        // A nested layer gets a new strategy built on the same root, so its sublayer sits beside
        // this one rather than inside it.
        if (renderable instanceof RenderableLayer) {
            ((RenderableLayer)renderable).updateStrategy(new RenderableLayerMichiStrategy(mMap, mNativeRootLayer));
        }
        // This strategy is registered as the listener before insertion, so it gets change events
        // from the moment the item is added.
        renderable.registerDataChangeListener(this);
        sortedInsert(renderable);
    }

    @Override
    void addTo(@NonNull Layer mapLayer) {
        // The mapLayer argument is ignored; children always go to this strategy's own child layer.
        synchronized (mLock) {
            for (Renderable renderable : mRenderables) {
                renderable.addTo(mLayer);
            }
        }
    }

    @Override
    void removeFrom(@NonNull Layer mapLayer) {
        synchronized (mLock) {
            for (Renderable renderable : mRenderables) {
                renderable.removeFrom(mLayer);
            }
        }
    }

    @Override
    protected void sortedInsert(@NonNull final Renderable renderable) {
        synchronized (mLock) {
            // binarySearch returns -(insertion point) - 1 when there is no match, so a result of
            // -3 becomes index 2; on a match the new item goes before the matched one.
            int indexToInsert = Collections.binarySearch(mRenderables, renderable, mComparator);
            if (indexToInsert < 0) {
                indexToInsert = -indexToInsert - 1;
            }
            // On a middle insert, every later item is taken out of the native layer and the
            // visible ones are added back after the new item, so the native order matches the
            // list. An invisible new item is only stored in the list.
            if (indexToInsert < mRenderables.size()) {
                mRenderables.add(indexToInsert, renderable);
                if (renderable.isVisible()) {
                    for (int i = indexToInsert + 1; i < mRenderables.size(); ++i) {
                        mRenderables.get(i).removeFrom(mLayer);
                    }
                    renderable.addTo(mLayer);
                    for (int i = indexToInsert + 1; i < mRenderables.size(); ++i) {
                        if (mRenderables.get(i).isVisible()) {
                            mRenderables.get(i).addTo(mLayer);
                        }
                    }
                }
            } else {
                mRenderables.add(renderable);
                if (renderable.isVisible()) {
                    renderable.addTo(mLayer);
                }
            }
        }
    }

    @Override
    protected void onRenderableRemoved(@NonNull Renderable renderable) {
        renderable.removeFrom(mLayer);
    }

    @Override
    public void onDataChanged(@NonNull Renderable data) {
        // Polygon changes are only propagated when the polygon needs rebuilding.
        if (data instanceof Polygon) {
            Polygon polygon = (Polygon) data;
            if (polygon.needsRebuilding()) {
                super.onDataChanged(data);
            }
        } else {
            super.onDataChanged(data);
        }
    }
}
