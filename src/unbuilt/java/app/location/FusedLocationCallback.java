/*
 * Receives fused location results and availability changes and hands each one to the
 * ListenerHolder, wrapped in a notifier, so delivery to the listener is left to the holder.
 * removeUpdates clears the holder.
 */
package app.location;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

import locationapi.LocationCallbackStub;

public final class FusedLocationCallback extends LocationCallbackStub {
    public final ListenerHolder listenerHolder;
    public FusedLocationCallback(ListenerHolder listenerHolder) {
        this.listenerHolder = listenerHolder;
    }

    public final void onLocationResult(LocationResult locationResult) {
        this.listenerHolder.notifyListener(new LocationResultNotifier(this, locationResult));
    }

    public final synchronized void removeUpdates() {
        this.listenerHolder.clear();
    }

    public final void onLocationAvailability(LocationAvailability locationAvailability) {
        this.listenerHolder.notifyListener(new LocationAvailabilityNotifier(this, locationAvailability));
    }
}
