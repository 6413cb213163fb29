/*
 * Receives single Location updates and passes each one to the ListenerHolder, wrapped in a
 * LocationNotifier; removeUpdates clears the holder. Both methods synchronize on this object, so a
 * clear cannot interleave with a delivery in progress.
 */
package app.location;

import android.location.Location;

import com.google.android.gms.common.api.internal.ListenerHolder;

import locationapi.LocationListenerStub;

public final class LegacyLocationCallback extends LocationListenerStub {
    public final ListenerHolder listenerHolder;

    public LegacyLocationCallback(ListenerHolder listenerHolder) {
        this.listenerHolder = listenerHolder;
    }

    public final synchronized void onLocationChanged(Location location) {
        this.listenerHolder.notifyListener(new LocationNotifier(this, location));
    }

    public final synchronized void removeUpdates() {
        this.listenerHolder.clear();
    }
}
