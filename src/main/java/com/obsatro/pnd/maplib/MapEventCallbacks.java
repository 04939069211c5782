package com.obsatro.pnd.maplib;

/**
 * Callbacks through which a {@link MapView} hands out its {@link MapController}.
 */
public interface MapEventCallbacks {

    /**
     * Called on the main thread once the map is ready to be used.
     *
     * @param mapController The controller of the connected map.
     */
    void onMapConnected(MapController mapController);

    /**
     * Called when the map has lost its connection; the controller must no longer be used.
     */
    void onMapDisconnected();
}
