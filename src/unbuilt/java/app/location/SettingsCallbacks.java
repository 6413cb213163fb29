/*
 * Binder callback through which a settings check delivers its LocationSettingsResult.
 */
package app.location;

import android.os.IInterface;

import locationapi.LocationSettingsResult;

public interface SettingsCallbacks extends IInterface {
    void onLocationSettingsResult(LocationSettingsResult locationSettingsResult);
}
