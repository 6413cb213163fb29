/*
 * Binder interface to a remote location manager: reading the last or current location and location
 * availability, requesting updates with a callback or a PendingIntent, removing a listener,
 * registering for settings results, flushing, setting mock mode and injecting locations. Any call
 * can fail with RemoteException when the remote side cannot be reached.
 */
package app.location;

import android.app.PendingIntent;
import android.location.Location;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.location.LocationAvailability;

import locationapi.PendingIntentRequest;
import locationapi.SettingsRequest;
import locationapi.UpdateRequest;

public interface LocationManagerService extends IInterface {

    Location getCurrentLocation(String str) throws RemoteException;

    LocationAvailability getLocationAvailability(String str) throws RemoteException;

    Location getLastLocation() throws RemoteException;

    void registerSettingsListener(SettingsRequest checkSettingsRequest, SettingsCallbacks settingsCallback, String packageName) throws RemoteException;

    void requestLocationUpdatesWithSettings(UpdateRequest request, LocationCallback callback) throws RemoteException;

    void removeLocationListener(LocationListener locationListener) throws RemoteException;

    void requestLocationUpdatesWithIntent(PendingIntentRequest request, PendingIntent pendingIntent, LocationCallback callback) throws RemoteException;

    void flushLocations(LocationCallbackHolder locationCallback) throws RemoteException;

    void setMockMode(boolean isMockMode) throws RemoteException;

    void injectLocation(Location location) throws RemoteException;
}
