package com.obsatro.pnd.maplib;

/**
 * Notified when a renderable's data has changed.
 */
interface DataChangeListener {

    void onDataChanged(Renderable renderable);
}
