/*
 * Receiving side of SettingsCallbacks: incoming transaction 1 is unpacked into a
 * LocationSettingsResult and passed to onLocationSettingsResult, which subclasses implement.
 */
package app.location;

import android.os.Parcel;

import locationapi.LocationSettingsResult;

public abstract class SettingsCallbacksStub extends RemoteStubBase implements SettingsCallbacks {
    public SettingsCallbacksStub() {
        super("com.google.android.gms.location.internal.ISettingsCallbacks");
    }

    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Any other code returns false, which reports the transaction as not handled.
        if (code != 1) {
            return false;
        }
        onLocationSettingsResult((LocationSettingsResult) ParcelUtil.readParcelable(data, LocationSettingsResult.CREATOR));
        return true;
    }
}
