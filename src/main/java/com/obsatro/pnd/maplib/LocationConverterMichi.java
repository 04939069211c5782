package com.obsatro.pnd.maplib;

import android.support.annotation.NonNull;

import com.obsatro.navkit.map.Map;

/**
 * Location converter of the Michi map, whose coordinates are decimal degrees.
 */
class LocationConverterMichi extends LocationConverter {
    @NonNull
    private final Map mMap;

    LocationConverterMichi(@NonNull final Map map) {
        mMap = map;
    }
}
