package com.obsatro.pnd.maplib;

import android.support.annotation.NonNull;

/**
 * The marker that shows the sensor location; its location follows the sensor.
 */
class LocationMarker extends Marker {

    LocationMarker(@NonNull final MarkerLayer layer) {
        super(layer, 0, 0);
    }
}
