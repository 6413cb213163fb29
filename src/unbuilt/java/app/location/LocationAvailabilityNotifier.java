/*
 * Carries one LocationAvailability from a FusedLocationCallback in the ListenerHolder.Notifier
 * form, which the holder calls with its listener.
 */
package app.location;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.LocationAvailability;

public final class LocationAvailabilityNotifier implements ListenerHolder.Notifier {
    public final LocationAvailability availability;
    public LocationAvailabilityNotifier(FusedLocationCallback callback, LocationAvailability locationAvailability) {
        this.availability = locationAvailability;
    }

    public final void notifyListener(Object o) {
        android.support.v4.media.a_2.a(o);
        throw null;
    }

    /**
     * Nothing is done when the holder cannot deliver.
     */
    public final void onNotifyListenerFailed() {
    }
}
