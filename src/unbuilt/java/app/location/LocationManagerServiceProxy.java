/*
 * Client side of LocationManagerService: each call is marshalled into a Parcel and sent through
 * the binder under the interface descriptor passed to the base class. Arguments are written in the
 * order the remote side reads them, and each method uses its own fixed transaction code. Calls
 * that return data read one parcelable from the reply and then recycle it.
 */
package app.location;

import android.app.PendingIntent;
import android.location.Location;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.location.LocationAvailability;

import locationapi.PendingIntentRequest;
import locationapi.SettingsRequest;
import locationapi.UpdateRequest;

public final class LocationManagerServiceProxy extends RemoteProxyBase implements LocationManagerService {
    public LocationManagerServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.location.internal.IGoogleLocationManagerService");
    }

    /**
     * The parcelable is written first and the callback binder second; swapping these writes would
     * make the service read the wrong types.
     */
    public final void requestLocationUpdatesWithSettings(UpdateRequest request, LocationCallback callback) throws RemoteException {
        Parcel data = obtainData();
        ParcelUtil.writeParcelable(data, request);
        ParcelUtil.writeInterface(data, callback);
        // The transaction code selects the remote method and must match the service's numbering,
        // so it cannot be changed on this side alone.
        sendTransaction(74, data);
    }

    public final void injectLocation(Location location) throws RemoteException {
        Parcel data = obtainData();
        ParcelUtil.writeParcelable(data, location);
        sendTransaction(13, data);
    }

    public final Location getLastLocation() throws RemoteException {
        Parcel reply = sendTransactionForReply(7, obtainData());
        // The Location is read out before recycle, because a recycled parcel must not be used
        // again.
        Location location = (Location) ParcelUtil.readParcelable(reply, Location.CREATOR);
        reply.recycle();
        return location;
    }

    public final void removeLocationListener(LocationListener locationListener) throws RemoteException {
        Parcel data = obtainData();
        ParcelUtil.writeInterface(data, locationListener);
        sendTransaction(67, data);
    }

    public final void requestLocationUpdatesWithIntent(PendingIntentRequest request, PendingIntent pendingIntent, LocationCallback callback) throws RemoteException {
        Parcel data = obtainData();
        ParcelUtil.writeParcelable(data, request);
        ParcelUtil.writeParcelable(data, pendingIntent);
        ParcelUtil.writeInterface(data, callback);
        sendTransaction(57, data);
    }

    /**
     * The holder is written as a parcelable, not as a binder interface.
     */
    public final void flushLocations(LocationCallbackHolder locationCallback) throws RemoteException {
        Parcel data = obtainData();
        ParcelUtil.writeParcelable(data, locationCallback);
        sendTransaction(59, data);
    }

    public final void setMockMode(boolean isMockMode) throws RemoteException {
        Parcel data = obtainData();
        ParcelUtil.writeBoolean(data, isMockMode);
        sendTransaction(12, data);
    }

    public final LocationAvailability getLocationAvailability(String str) throws RemoteException {
        Parcel data = obtainData();
        data.writeString(str);
        Parcel reply = sendTransactionForReply(34, data);
        LocationAvailability locationAvailability = (LocationAvailability) ParcelUtil.readParcelable(reply, LocationAvailability.CREATOR);
        reply.recycle();
        return locationAvailability;
    }

    public final void registerSettingsListener(SettingsRequest checkSettingsRequest, SettingsCallbacks settingsCallback, String packageName) throws RemoteException {
        Parcel data = obtainData();
        ParcelUtil.writeParcelable(data, checkSettingsRequest);
        ParcelUtil.writeInterface(data, settingsCallback);
        // the package name is not sent; a null string takes its place
        data.writeString(null);
        sendTransaction(63, data);
    }

    /**
     * Same exchange as getLocationAvailability with a different code and result type: one string
     * goes out and one parcelable comes back.
     */
    public final Location getCurrentLocation(String str) throws RemoteException {
        Parcel data = obtainData();
        data.writeString(str);
        Parcel reply = sendTransactionForReply(80, data);
        Location location = (Location) ParcelUtil.readParcelable(reply, Location.CREATOR);
        reply.recycle();
        return location;
    }
}
