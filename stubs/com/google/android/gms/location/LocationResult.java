// Stand-in for Play services location's LocationResult.
package com.google.android.gms.location;

import android.location.Location;

/**
 * Holds one fix, not Play services' list.
 */
public class LocationResult {
    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }
}
