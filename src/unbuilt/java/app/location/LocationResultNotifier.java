/*
 * Carries one LocationResult from a FusedLocationCallback in the ListenerHolder.Notifier form,
 * which the holder invokes with its listener; nothing happens when delivery fails.
 */
package app.location;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.LocationResult;

public final class LocationResultNotifier implements ListenerHolder.Notifier {
    public final LocationResult result;
    public LocationResultNotifier(FusedLocationCallback callback, LocationResult locationResult) {
        this.result = locationResult;
    }

    public final void notifyListener(Object o) {
        android.support.v4.media.a_2.a(o);
        throw null;
    }

    public final void onNotifyListenerFailed() {
    }
}
