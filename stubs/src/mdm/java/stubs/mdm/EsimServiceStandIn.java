/*
 * Stand-in for the eSIM binder of the device's MDM service (com.custom.mdm, not to be had here): a
 * simulated eSIM in memory that runs no device or vendor code. The Robolectric host hands it to
 * bindService. A download reports progress, adds the profile, then completes; an iccid already on
 * the device is an error.
 */
package stubs.mdm;

import android.os.RemoteException;

import com.custom.mdm.esim.IEsimProgressCallback;
import com.custom.mdm.esim.IEsimService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EsimServiceStandIn extends IEsimService.Stub {
    /** Simulated device state; eSIM supported by default. */
    public boolean esimSupported = true;
    /** The profiles on the device: iccid to enabled. */
    public final Map<String, Boolean> profiles = new LinkedHashMap<>();

    @Override
    public boolean isEsimSupported() {
        return esimSupported;
    }

    @Override
    public List<String> getProfiles() {
        return new ArrayList<>(profiles.keySet());
    }

    @Override
    public void enableIProfile(String iccid) {
        profiles.replace(iccid, true);
    }

    @Override
    public void disableIProfile(String iccid) {
        profiles.replace(iccid, false);
    }

    @Override
    public void deleteProfile(String iccid) {
        profiles.remove(iccid);
    }

    @Override
    public void downloadProfile(String iccid, IEsimProgressCallback callback) throws RemoteException {
        if (profiles.containsKey(iccid)) {
            callback.onError("Profile " + iccid + " is already on the device");
            return;
        }
        for (int progress = 25; progress <= 100; progress += 25) {
            callback.onProgress(progress);
        }
        profiles.put(iccid, false);
        callback.onComplete();
    }
}
