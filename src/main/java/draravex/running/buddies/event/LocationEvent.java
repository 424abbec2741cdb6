/*
 * Wraps a single Location fix so it can be posted as an event, set once at construction.
 */
package draravex.running.buddies.event;

import android.location.Location;

/**
 * Carries a new location fix.
 */
public class LocationEvent {

    private Location location;

    public LocationEvent(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
