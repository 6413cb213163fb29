/*
 * Carries one Location from a LegacyLocationCallback in the ListenerHolder.Notifier form, which
 * the holder invokes with its listener; a failed delivery needs no cleanup.
 */
package app.location;

import android.location.Location;

import com.google.android.gms.common.api.internal.ListenerHolder;

public final class LocationNotifier implements ListenerHolder.Notifier {
    public final Location location;
    public LocationNotifier(LegacyLocationCallback callback, Location location) {
        this.location = location;
    }

    public final void notifyListener(Object o) {
        android.support.v4.media.a_2.a(o);
        throw null;
    }

    public final void onNotifyListenerFailed() {
    }
}
